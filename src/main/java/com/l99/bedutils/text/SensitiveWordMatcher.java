package com.l99.bedutils.text;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SensitiveWordMatcher {
    public static int MATCH_SHORTEST = 1; // 最短匹配规则
    public static int MATCH_LONGEST = 2; // 最长匹配规则
    Map trieRoot = null;

    public SensitiveWordMatcher(String sourceKey) {
        SensitiveWordTrieBuilder trieBuilder = new SensitiveWordTrieBuilder(sourceKey);
        this.trieRoot = trieBuilder.loadTrie();
    }


    /**
     * Scans left to right and skips past each match, so matches never overlap. Repeated words
     * appear once in the set.
     */
    public Set<String> findWords(String str, int matchRule) {

        Set<String> sensitiveWords = new HashSet<String>();
        for (int i = 0; i < str.length(); i++) {
            // 判断是否包含敏感字符
            int length = matchWordLength(str, i, matchRule);
            // 存在,加入list中
            if (length > 0) {
                String word = str.substring(i, i + length);
                sensitiveWords.add(word);
                // 减1的原因，是因为for会自增
                i = i + length - 1;
            }
        }
        return sensitiveWords;
    }

    /**
     * Returns the length of the longest listed word walked from beginIndex, or 0. MATCH_SHORTEST
     * stops at the first word end. Otherwise the walk goes on while the trie has a path. A null
     * trie always gives 0.
     */
    public int matchWordLength(String txt, int beginIndex, int matchRule) {
        Map nowTree = trieRoot;
        int len = 0; // 匹配词的长度
        int matchLen = 0;
        boolean ismathch = false;
        for (int i = beginIndex; i < txt.length(); i++) {
            char word = txt.charAt(i);
            // 获取指定key
            if (nowTree != null)
                nowTree = (Map) nowTree.get(word);
            if (nowTree != null) { // 存在，则判断是否为最后一个
                len++;
                // 判断是否是最后一个
                if ("1".equals(nowTree.get("isEnd"))) {
                    // 最小匹配规则，直接break;
                    ismathch = true;
                    matchLen = len;
                    if (MATCH_SHORTEST == matchRule) {
                        break;
                    }
                }
            } else {
                // 不存在，结束匹配
                break;
            }
        }
        // 单字或未到词尾都不算匹配
        if (matchLen < 2 || !ismathch) {
            return 0;
        }
        return matchLen;
    }

}
