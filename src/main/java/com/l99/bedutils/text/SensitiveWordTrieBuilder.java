/*
 * Builds a character trie of sensitive words from one comma-separated list. loadTrie picks the
 * list, splits it into a set and calls buildTrie, which stores nested HashMaps in trieRoot. Each
 * node maps a Character to its child node and has an "isEnd" entry of "1" where a word ends, "0"
 * otherwise.
 */
package com.l99.bedutils.text;

import com.l99.bedutils.PrefKeys;
import com.l99.prefs.SpHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SensitiveWordTrieBuilder {
    private String charsetName = "GBK";
    public String wordListKey=null;

    public SensitiveWordTrieBuilder(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    private String sourceKey;
    private String[] wordLists = {
            "阴道图,操我,屁眼,加扣,做炸弹,微信,骚逼,骚B,骚货,鸡巴,操你,犯贱,约炮," +
                    "艹逼,阴道,操死你,草死你,插你,乳交,欠艹,乳胶,狗逼,Jb插,炮友,屁眼,曰逼,想日",

            "做炸弹,微信,骚逼,骚B,骚货,鸡巴,操你,约炮,干你,艹逼,阴道,操死你,草死你,艹你," +
                    "插你,乳交,欠艹,乳胶,狗逼,Jb插,炮友,屁眼",

            "操我,加扣,做炸弹,微信,骚逼,骚B,骚货,鸡巴,操你,犯贱,约炮,干你,艹逼," +
                    "阴道,操死你,草死你,艹你,插你,乳交,欠艹,乳胶,狗逼,Jb插,炮友,屁眼,曰逼,想日"
    };
    public HashMap trieRoot;

    // 加载敏感词（未保存时使用内置词表）
    public Map loadTrie() {
        // A stored preference value wins. Otherwise the register, content and comment severity
        // keys pick lists 0, 1 and 2, and any other key uses list 0.
        this.wordListKey=((SpHelper.getString(sourceKey, null) == null) ? ((sourceKey.equals(PrefKeys.spamRegisterSeverity)) ? wordLists[0] : ((sourceKey.equals(PrefKeys.spamContentSeverity)) ? wordLists[1] : ((sourceKey.equals(PrefKeys.spamCommentSeverity)) ? wordLists[2] : wordLists[0]))) : SpHelper.getString(sourceKey, null));
        try {
            buildTrie(splitWordLists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (trieRoot != null) ? trieRoot : null;
    }

    public void buildTrie(Set<String> wordList) {
        // Each call starts a fresh root, replacing any earlier trie.
        trieRoot = new HashMap(wordList.size());
        for (String word : wordList) {
            Map temp = trieRoot;
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                Object wordMap = temp.get(c);
                if (wordMap != null) {
                    temp = (Map) wordMap;
                } else {
                    Map<String, String> newWordMap = new HashMap<String, String>();
                    newWordMap.put("isEnd", "0");
                    temp.put(c, newWordMap);
                    temp = newWordMap;
                }
                // Marking only the last character's node lets "ab" and "abc" share nodes while
                // each end-marks its own.
                if (i == word.length() - 1) {
                    temp.put("isEnd", "1"); // 设置标记
                }
            }
        }
    }

    private Set<String> splitWordLists() {
        Set<String> wordSet = new HashSet<String>();
        // Duplicates collapse in the set. An empty item from two adjacent commas adds no node,
        // because its character loop never runs.
        String[] lists = wordListKey.split("[,]");
        if (lists != null && lists.length > 0) {
            for (String sw : lists) {
                wordSet.add(sw);
            }
        }
        return wordSet;
    }
}
