/*
 * Loads an anti-spam word list from a JSON file and checks text against it. loadFromFile reads the
 * whole file into one string, and parseThesaurus groups its items by type into one
 * ThesaurusMatcher per type. It then publishes that list and sets loaded. check may run on another
 * thread: the volatile fields and the latch let it wait briefly for a load in progress, then try
 * each matcher in turn and return the first hit.
 */
package com.qiyukf.nimlib.antispam;

import android.text.TextUtils;

import com.qiyukf.nimlib.log.NimLog;
import com.qiyukf.nimlib.sdk.msg.model.LocalAntiSpamResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThesaurusManager {
    /**
     * The list is replaced as a whole rather than changed in place, so a reader already iterating
     * the old list is not affected by a reload.
     */
    private static volatile List<ThesaurusMatcher> matchers = new ArrayList<ThesaurusMatcher>();
    private static volatile boolean loaded = false;
    /**
     * This stays null until the first loadFromFile call, and in that case check does not wait at
     * all.
     */
    private static volatile CountDownLatch loadLatch;
    private static long loadStartTime;

    public static void loadFromFile(File file) {
        // The latch is released once the file is parsed, well formed or not, so check waits its
        // full timeout only when the file is empty or missing. A reload starts with no matchers,
        // and check waits for it as for the first load.
        loadLatch = new CountDownLatch(1);
        loaded = false;
        matchers = new ArrayList<ThesaurusMatcher>();

        loadStartTime = System.currentTimeMillis();

        StringBuffer thesaurusJsonBuf = new StringBuffer();
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String tempStr;
            while ((tempStr = br.readLine()) != null) {
                thesaurusJsonBuf.append(tempStr);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String thesaurusJson = thesaurusJsonBuf.toString();
        // An empty or unreadable file returns here without counting down the latch, so loaded
        // stays false and the matcher list stays empty.
        if (TextUtils.isEmpty(thesaurusJson)) {
            return;
        }
        parseThesaurus(thesaurusJson);
    }

    private static void parseThesaurus(String thesaurusJson) {
        try {
            JSONObject jsonObject = new JSONObject(thesaurusJson);
            JSONArray jsonArray = jsonObject.optJSONArray("thesaurus");
            if (jsonArray == null) {
                return;
            }

            // The same three lists are handed to every item parser, so words from all items gather
            // in them; each matcher later keeps only the words whose type equals its own.
            List<ThesaurusItemParser.ThesaurusWord> thesaurusWordsType1 = new ArrayList<>();
            List<ThesaurusItemParser.ThesaurusWord> thesaurusWordsType2 = new ArrayList<>();
            List<ThesaurusItemParser.ThesaurusWord> thesaurusWordsType3 = new ArrayList<>();

            // Holds each distinct item type in order of first appearance, and that order decides
            // which matcher check tries first.
            List<Integer> typeValues = new ArrayList<>();
            // The matchers are built apart and then published whole, so check never iterates a
            // list that is still being filled.
            List<ThesaurusMatcher> matchers = new ArrayList<ThesaurusMatcher>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject thesaurusObject = jsonArray.getJSONObject(i);
                if (thesaurusObject != null) {
                    ThesaurusItemParser parser =
                            new ThesaurusItemParser(thesaurusObject, thesaurusWordsType1, thesaurusWordsType2, thesaurusWordsType3);
                    if (!typeValues.contains(parser.getType())) {
                        typeValues.add(parser.getType());
                    }
                }
            }

            // Types other than 1, 2 and 3 are recorded but get no matcher. For example, items
            // typed 2, 1, 2, 5 give matchers for type 2 and then type 1.
            for (Integer value : typeValues) {
                if (value == 1) {
                    matchers.add(new ThesaurusMatcher(value, thesaurusWordsType1));
                } else if (value == 2) {
                    matchers.add(new ThesaurusMatcher(value, thesaurusWordsType2));
                } else if (value == 3) {
                    matchers.add(new ThesaurusMatcher(value, thesaurusWordsType3));
                }
            }

            ThesaurusManager.matchers = matchers;
            loaded = true;
            NimLog.i("load thesaurus cost time = " + (System.currentTimeMillis() - loadStartTime));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            loadLatch.countDown();
        }
    }

    public static LocalAntiSpamResult check(String content, String replace) {
        // Waits at most 100 ms, and only while no load has completed. On timeout it goes on with
        // whatever list is published, which during a load is the empty one, so the content passes
        // unfiltered.
        if (!loaded && loadLatch != null) {
            try {
                loadLatch.await(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The volatile field is read once here. The first matcher that returns a result decides
        // the outcome, so matchers for later types are not applied.
        for (ThesaurusMatcher matcher : matchers) {
            LocalAntiSpamResult result = matcher.filter(content, replace);
            if (result != null) {
                return result;
            }
        }

        // With no hit, or with nothing loaded, the result is type 0 and the content is returned
        // unchanged.
        return new LocalAntiSpamResult(0, content);
    }
}
