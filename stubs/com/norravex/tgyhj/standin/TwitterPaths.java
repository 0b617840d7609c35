// Stand-in for the Twitter API paths the share flow calls through twitter4j (pointed here with the
// twitter4j.restBaseURL / twitter4j.uploadBaseURL system properties, both <server>/1.1/). Each
// request must be signed (HMAC-SHA1) with the config's consumer key and an access token that SocialPaths
// issued, else 401 (Twitter error 215).
// 1.1/media/upload.json: a multipart "media" image gives a media id, its size and, as far as
// javax.imageio reads it, its width, height and type (a file that is no image: 400, error 324); the
// chunked upload (command INIT with total_bytes, APPEND with media_id, segment_index and a "media"
// part, FINALIZE) keeps the segments and finishes only when the bytes add up to total_bytes.
// 1.1/statuses/update.json: "status" and an optional comma-separated "media_ids" (each a finished
// upload, else 400, error 324) give a status with a new id, that text, the creation time and the
// media in entities.media (their URLs name them at this server, which does not serve them).
// Media and statuses are kept in memory, one set per server.
package com.norravex.tgyhj.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class TwitterPaths {
    /** One upload: its type ("photo" or "video"), the bytes so far, the size announced, whether it is done. */
    static final class Media {
        final String type;
        final long total;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean done;

        Media(String type, long total) {
            this.type = type;
            this.total = total;
        }
    }

    static void register(StandInServer server) {
        AtomicLong ids = new AtomicLong(1000);
        Map<Long, Media> media = new ConcurrentHashMap<>();
        server.route("/1.1/media/upload.json", request -> {
            if (!signed(server, request)) {
                return error(401, 215, "Bad Authentication data.");
            }
            Map<String, Object> form = form(request);
            String command = (String) form.get("command");
            if (command == null) {
                return image(ids.incrementAndGet(), (byte[]) form.get("media"), media);
            }
            long id = "INIT".equals(command) ? ids.incrementAndGet() : Long.parseLong((String) form.get("media_id"));
            // INIT ignores media_type and always makes a "video"; Twitter takes the upload's type
            // from media_type.
            Media upload = "INIT".equals(command) ? new Media("video", Long.parseLong((String) form.get("total_bytes"))) : media.get(id);
            if (upload == null) {
                return error(400, 324, "Invalid media id " + id);
            }
            JSONObject answer = new JSONObject().put("media_id", id).put("media_id_string", String.valueOf(id));
            switch (command) {
                case "INIT":
                    media.put(id, upload);
                    return StandInServer.Answer.json(answer.toString());
                case "APPEND":
                    // segment_index is ignored, so segments join in the order they arrive; Twitter
                    // places each segment by its index.
                    upload.bytes.write((byte[]) form.get("media"));
                    return new StandInServer.Answer(204, "text/plain", "");
                case "FINALIZE":
                    if (upload.bytes.size() != upload.total) {
                        return error(400, 324, "Received " + upload.bytes.size() + " of " + upload.total + " bytes");
                    }
                    upload.done = true;
                    // This always reports succeeded at once. Twitter may answer pending or
                    // in_progress and expect STATUS polls, which this stub refuses with error 38.
                    answer.put("size", upload.total).put("processing_info", new JSONObject().put("state", "succeeded").put("progress_percent", 100));
                    return StandInServer.Answer.json(answer.toString());
                default:
                    return error(400, 38, "Unknown command " + command);
            }
        });
        server.route("/1.1/statuses/update.json", request -> {
            if (!signed(server, request)) {
                return error(401, 215, "Bad Authentication data.");
            }
            Map<String, String> params = request.params();
            String text = params.getOrDefault("status", "");
            JSONArray attached = new JSONArray();
            for (String mediaId : params.getOrDefault("media_ids", "").split(",")) {
                if (mediaId.isEmpty()) {
                    continue;
                }
                Media upload = media.get(Long.parseLong(mediaId));
                if (upload == null || !upload.done) {
                    return error(400, 324, "Invalid media id " + mediaId);
                }
                String url = server.url() + "media/" + mediaId;
                attached.put(new JSONObject().put("id", Long.parseLong(mediaId)).put("id_str", mediaId).put("type", upload.type)
                        .put("indices", new JSONArray().put(text.length()).put(text.length())).put("url", url).put("expanded_url", url)
                        .put("media_url", url).put("media_url_https", url).put("display_url", url).put("sizes", new JSONObject()));
            }
            SimpleDateFormat time = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            long id = ids.incrementAndGet();
            return StandInServer.Answer.json(new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
                    .put("created_at", time.format(new Date())).put("entities", new JSONObject().put("media", attached)).toString());
        });
    }

    private static boolean signed(StandInServer server, StandInServer.Request request) throws Exception {
        SocialPaths social = SocialPaths.of(server);
        Map<String, String> oauth = SocialPaths.oauthParams(request);
        SocialPaths.Token token = social.twitterTokens.get(oauth.getOrDefault("oauth_token", ""));
        return token != null && token.access && social.config.get("OAUTHCONSUMERKEY_TWITTER").equals(oauth.get("oauth_consumer_key"))
                && SocialPaths.signed(request, (String) social.config.get("OAUTHCONSUMERSECRET_TWITTER"), token.secret);
    }

    /** A picture upload: its size and, where an image reader knows the format, width, height and type. */
    private static StandInServer.Answer image(long id, byte[] bytes, Map<Long, Media> media) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes == null ? new byte[0] : bytes))) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return error(400, 324, "media type unrecognized");
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            Media upload = new Media("photo", bytes.length);
            upload.bytes.write(bytes);
            upload.done = true;
            media.put(id, upload);
            JSONObject image = new JSONObject().put("w", reader.getWidth(0)).put("h", reader.getHeight(0))
                    .put("image_type", "image/" + reader.getFormatName().toLowerCase(Locale.ROOT));
            return StandInServer.Answer.json(new JSONObject().put("media_id", id).put("media_id_string", String.valueOf(id))
                    .put("size", bytes.length).put("image", image).toString());
        }
    }

    /** The form's fields: the query and url-encoded ones as text, a multipart body's parts as text or, for a file part, bytes. */
    static Map<String, Object> form(StandInServer.Request request) {
        Map<String, Object> form = new LinkedHashMap<>(request.params());
        List<String> type = request.headers.get("Content-type");
        if (type == null || !type.get(0).startsWith("multipart/form-data")) {
            return form;
        }
        String boundary = "--" + type.get(0).substring(type.get(0).indexOf("boundary=") + 9);
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            form.put(key, part.substring(0, split).contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A Twitter error: {"errors":[{"code":..,"message":..}]}. */
    static StandInServer.Answer error(int status, int code, String message) throws Exception {
        JSONObject error = new JSONObject().put("code", code).put("message", message);
        return new StandInServer.Answer(status, "application/json", new JSONObject().put("errors", new JSONArray().put(error)).toString());
    }
}
