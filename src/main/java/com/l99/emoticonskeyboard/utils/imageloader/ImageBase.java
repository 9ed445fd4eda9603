/*
 * Tells which scheme a uri string uses, and adds or strips a scheme prefix; UNKNOWN stands for a
 * uri that matches no scheme.
 */
package com.l99.emoticonskeyboard.utils.imageloader;

import java.util.Locale;

/**
 * Where an emoticon icon comes from, written as a uri ("drawable://name", "file:///path" ...).
 */
public interface ImageBase {

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

        private String scheme;
        private String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            uriPrefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    // Checked in declaration order and case-insensitively; UNKNOWN is skipped
                    // because its prefix is only "://".
                    if (s != UNKNOWN && s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        public String toUri(String path) {
            return uriPrefix + path;
        }

        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
            }
            return uri.substring(uriPrefix.length());
        }
    }
}
