// Stand-in for DanmakuFlameMaster (com.github.ctiao, not served on Maven Central): the view's clock.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
