/*
 * Checks how ResourceParser maps server JSON into DownloadTask fields. It covers the play-list
 * item format with nested user, comments and course, the same format without a user, and the
 * resource format whose DownloadUrl is encrypted.
 */
package com.dalneno.videopaper.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.DesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class ResourceParserTest {

    @Test
    public void playListItemCarriesItsAddressAndCountsToTheNamesThePageReads() throws Exception {
        DownloadTask task = ResourceParser.parseVideoDetail(new JSONObject("{\"id\":7,\"coverImage\":\"http://img.example/7.png\","
                + "\"videoUrl\":\"http://videos.example/7.mp4\",\"title\":\"t\",\"likesNumber\":\"12\",\"commentsNumber\":\"3\","
                + "\"shareNumber\":\"1\",\"goodsNumber\":2,\"user\":{\"isFollow\":true,\"follows\":\"5\",\"nickname\":\"ann\","
                + "\"headImage\":\"http://img.example/ann.png\"},\"comments\":[{\"nickname\":\"bob\",\"content\":\"hi\"}],"
                + "\"course\":{\"image\":\"i\",\"title\":\"c\",\"nickname\":\"n\"}}"));

        // The numeric id becomes the string resId.
        assertEquals("7", task.resId);
        assertEquals("http://videos.example/7.mp4", task.videoUrl);
        assertEquals("http://img.example/7.png", task.thumbUrl);
        // The string likesNumber "12" becomes the int likeCount, while commentsNumber and
        // shareNumber stay strings.
        assertEquals(12, task.likeCount);
        assertEquals("3", task.commentNum);
        assertEquals("1", task.shareNum);
        // fansNum comes from user.follows.
        assertEquals("5", task.fansNum);
        assertTrue(task.isFollowed);
        assertEquals("ann", task.publisherName);
        assertEquals("http://img.example/ann.png", task.userIconUrl);
        // Each hot comment is stored as nickname, three colons, content.
        assertEquals("bob:::hi", task.hotComments.get(0));
        // goodsNumber fills courseNum.
        assertEquals(2, task.courseNum);
        assertEquals("n", task.courseAuthor);
    }

    @Test
    public void playListItemWithoutUserKeepsItsCommentsAndCourse() throws Exception {
        DownloadTask task = ResourceParser.parseVideoDetail(new JSONObject("{\"id\":8,\"comments\":[{\"nickname\":\"bob\",\"content\":\"hi\"}],"
                + "\"course\":{\"title\":\"c\"}}"));

        // Comments and course are still read when user is absent.
        assertEquals("bob:::hi", task.hotComments.get(0));
        assertEquals("c", task.courseTitle);
    }

    @Test
    public void encryptedDownloadUrlIsDecryptedIntoTheVideoAddress() throws Exception {
        String url = "http://files.example/video1.mp4";
        // Builds the encrypted form step by step: DES-CBC output as hex, the hex text
        // Base64-encoded without line breaks, then URL-encoded. parseResource with true must undo
        // all three steps.
        String hex = DesUtils.encryptCbcHex(DesUtils.KEY_DES, DesUtils.IV_DES, url.getBytes("utf-8"));
        String encrypted = URLEncoder.encode(Base64.encodeToString(hex.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");

        DownloadTask task = ResourceParser.parseResource(new JSONObject()
                .put("ResId", "1").put("DownloadUrl", encrypted).put("Dignum", 4).put("NickName", "ann"), true);

        assertEquals(url, task.videoUrl);
        // In this format Dignum fills likeCount and NickName fills publisherName.
        assertEquals(4, task.likeCount);
        assertEquals("ann", task.publisherName);
        // A string not in the encrypted form comes back unchanged.
        assertEquals("not-encrypted", ResourceParser.decryptUrl("not-encrypted"));
    }
}
