// Stand-in for DanmakuFlameMaster (com.github.ctiao, not served on Maven Central): how long a danmaku stays on screen.
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;

    public Duration(long initValue) {
        value = initValue;
    }
}
