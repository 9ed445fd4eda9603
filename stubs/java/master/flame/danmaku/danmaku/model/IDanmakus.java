// Stand-in for DanmakuFlameMaster (com.github.ctiao, not served on Maven Central): a set of danmakus.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    int size();
}
