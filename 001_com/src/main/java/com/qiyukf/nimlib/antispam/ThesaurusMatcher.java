/*
 * Compiles the words of one thesaurus type into regular expressions and tests text against them.
 * The constructor keeps only words of its own type. Regex-format words become one pattern each,
 * while plain words are escaped and packed into alternation patterns of about 1 KB, which
 * addCompiledPattern trims and compiles. filter then runs each pattern over the content and either
 * reports the first hit or replaces every match.
 */
package com.qiyukf.nimlib.antispam;

import android.text.TextUtils;

import com.qiyukf.nimlib.log.NimLog;
import com.qiyukf.nimlib.sdk.msg.model.LocalAntiSpamResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ThesaurusMatcher {
    /**
     * This list is filled only in the constructor. A word or chunk that fails to compile is left
     * out, so the list can be shorter than the word list, or empty.
     */
    private List<Pattern> patterns = new ArrayList<>();
    private int type;

    public ThesaurusMatcher(int type, List<ThesaurusItemParser.ThesaurusWord> thesaurusWords) {
        this.type = type;
        StringBuilder stringBuilder = new StringBuilder(1152);
        try {
            for (ThesaurusItemParser.ThesaurusWord word : thesaurusWords) {
                if (word.getType() == type) {
                    String s = word.getText();
                    if (word.getFormat() == 2) {
                        // format 2: the word is already a regular expression
                        if (s.length() != 0) {
                            try {
                                patterns.add(Pattern.compile(s));
                            } catch (Exception e) {
                                NimLog.i("thesaurus pattern compile exception " + e);
                            }
                        }
                    } else if (word.getFormat() == 1) {
                        // format 1: plain words are escaped and joined into alternation patterns
                        if (stringBuilder.length() >= 1024) {
                            // The size check runs before a word is appended, so a chunk can pass
                            // 1024 characters by one word. The full chunk is compiled and a fresh
                            // builder starts.
                            addCompiledPattern(stringBuilder, patterns);
                            stringBuilder = new StringBuilder(1152);
                        }
                        if (!TextUtils.isEmpty(s)) {
                            stringBuilder.append("(");
                            // Backslashes are doubled first, so the backslashes added for the
                            // other characters are not doubled again. For example, "a.b" becomes
                            // "(a\.b)|", and with a second word "c" the chunk ends as "(a\.b)|(c)"
                            // once addCompiledPattern trims the final bar.
                            s = s.replace("\\", "\\\\")
                                .replace("*", "\\*")
                                .replace("+", "\\+")
                                .replace("|", "\\|")
                                .replace("{", "\\{")
                                .replace("}", "\\}")
                                .replace("(", "\\(")
                                .replace(")", "\\)")
                                .replace("^", "\\^")
                                .replace("$", "\\$")
                                .replace("[", "\\[")
                                .replace("]", "\\]")
                                .replace("?", "\\?")
                                .replace(",", "\\,")
                                .replace(".", "\\.")
                                .replace("&", "\\&");
                            stringBuilder.append(s);
                            stringBuilder.append(")|");
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
            }
            // Compiles the last partial chunk. An exception escaping the loop skips this step, so
            // patterns added before it stay, but words still in the builder are dropped.
            addCompiledPattern(stringBuilder, patterns);
        } catch (Exception e) {
            NimLog.i("load Thesaurus exception "+e+"");
        }
    }

    private static void addCompiledPattern(StringBuilder stringBuilder, List<Pattern> patterns) {
        int length = stringBuilder.length();
        if (length == 0) {
            return;
        }
        // Only the single "|" appended after the last word is removed.
        length--;
        if (stringBuilder.charAt(length) == '|') {
            stringBuilder.deleteCharAt(length);
        }

        try {
            patterns.add(Pattern.compile(stringBuilder.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The builder is emptied whether or not the compile succeeded, so a chunk containing a bad
        // word is lost as a whole and not retried.
        stringBuilder.delete(0,stringBuilder.length());
    }

    public final LocalAntiSpamResult filter(String content, String replace) {
        // A null result is what check treats as no hit, so it moves on to the next matcher.
        if (content == null) {
            return null;
        }
        boolean hit = false;

        for (Pattern pattern : this.patterns) {
            boolean res = pattern.matcher(content).find();
            if (res) {
                // With no replacement text, the first matching pattern ends the scan and the
                // content comes back unchanged.
                if (replace == null) {
                    return new LocalAntiSpamResult(type, content);
                }

                // Reuses the pattern text as a regex; replace is quoted, so "$" and "\" in it are
                // taken literally.
                content = content.replaceAll(pattern.pattern(), Matcher.quoteReplacement(replace));
            }

            // Later patterns run on the already replaced text. For example, pattern "(bad)" with
            // replace "*" turns "so bad" into "so *", and the result carries this matcher's type.
            hit |= res;
        }

        return hit ? new LocalAntiSpamResult(type, content) : null;
    }
}
