// Stand-in for DanmakuFlameMaster (com.github.ctiao, not served on Maven Central): how a danmaku's text is measured and drawn; its Proxy hears before each is drawn.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
