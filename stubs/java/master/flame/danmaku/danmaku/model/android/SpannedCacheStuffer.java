// Stand-in for DanmakuFlameMaster (com.github.ctiao, not served on Maven Central): draws a danmaku's text with its spans (images too).
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
