/*
 * Replaces the running logback configuration with one saved in preferences, and falls back to
 * logback's default auto-configuration if the saved text cannot be parsed.
 */
package com.l99.bedutils.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

import com.l99.bedutils.PrefKeys;
import com.l99.image2.ByteEncoder;
import com.l99.prefs.SpHelper;

import java.io.ByteArrayInputStream;

import org.slf4j.LoggerFactory;

public class LogConfigLoader {
    /**
     * 读取保存的logback配置并加载
     */
    public static void configureLogging() {
        String logbackConfig = SpHelper.getString(PrefKeys.logback, "");
        // With nothing saved, the current logging setup is left untouched.
        if (logbackConfig.equals("")) {
            return;
        }
        String configStr = logbackConfig;
        try {
            // The saved value is first decoded with ByteEncoder; if that throws, the raw string is
            // parsed as the configuration instead.
            byte[] decode = ByteEncoder.decode(logbackConfig);
            configStr = new String(decode);
        } catch (Exception e) {
            // 解码失败时按原文使用
        }
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(lc);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(configStr.getBytes());
        try {
            configurator.doConfigure(inputStream);
        } catch (JoranException e) {
            e.printStackTrace();
            // After a failed parse, the half-applied setup is reset and logback's usual
            // auto-configuration is loaded in its place.
            lc.reset();
            try {
                new ContextInitializer(lc).autoConfig();
            } catch (JoranException e2) {
                e2.printStackTrace();
            }
        }
    }
}
