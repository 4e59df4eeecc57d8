/*
 * Imitates Twitter's PIN-based OAuth sign-in and media posting over loopback HTTP. One
 * synchronized handler keeps request tokens with their PINs, the issued access tokens and a tweet
 * count. A post needs an access token, and an access token needs a request token and its PIN.
 */
package com.telvaria.efpe.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter, a sign-in and posting service, on this machine: the OAuth request token,
 * an authorization page that shows a PIN, the access token for that PIN (a wrong PIN is refused)
 * and the status update with media, which it keeps in its folder as tweet-N.txt and tweet-N.png.
 * OAuth signatures are not checked.
 * Run: java stubs/com/telvaria/efpe/stubs/TwitterStandIn.java PORT FOLDER [PIN]
 * Given a PIN, it hands out that one each time (for a scripted start); else a random one.
 */
public class TwitterStandIn {
    private static final Pattern OAUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private final SecureRandom fRandom = new SecureRandom();
    private final Map<String, String> fPins = new HashMap<>();
    private final Set<String> fAccess = new HashSet<>();
    private final Path fFolder;
    private final String fPin;
    private int fTweets;

    private TwitterStandIn(Path folder, String pin) {
        fFolder = folder;
        fPin = pin;
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        return start(port, folder, null);
    }

    public static HttpServer start(int port, Path folder, String pin) throws IOException {
        final TwitterStandIn t = new TwitterStandIn(folder, pin);
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                t.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> oauth = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        for (Matcher m = OAUTH.matcher(header == null ? "" : header); m.find(); ) {
            oauth.put(m.group(1), m.group(2));
        }
        if (path.equals("/oauth/request_token")) {
            String token = token();
            fPins.put(token, fPin != null ? fPin : String.format("%07d", fRandom.nextInt(10000000)));
            reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            String query = ex.getRequestURI().getQuery();
            String pin = fPins.get(query == null ? "" : query.replace("oauth_token=", ""));
            if (pin == null) {
                reply(ex, 404, "Unknown request token");
            } else {
                ex.getResponseHeaders().set("Content-Type", "text/html");
                // Shows the PIN at once with no sign-in, where Twitter first asks the user to log
                // in and approve the app.
                reply(ex, 200, "<html><body><p>Authorize this app?</p><p>Your PIN: <b id=\"pin\">" + pin + "</b></p></body></html>");
            }
        } else if (path.equals("/oauth/access_token")) {
            // twitter4j sends the PIN as the form field oauth_verifier.
            for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = field.split("=", 2);
                if (kv.length == 2) oauth.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            String pin = fPins.get(String.valueOf(oauth.get("oauth_token")));
            if (pin == null || !pin.equals(oauth.get("oauth_verifier"))) {
                reply(ex, 401, "Invalid PIN");
            } else {
                fPins.remove(oauth.get("oauth_token"));
                String token = token();
                fAccess.add(token);
                // Every access token names user 1 with screen name user, where Twitter returns the
                // account that approved the PIN.
                reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + token() + "&user_id=1&screen_name=user");
            }
        } else if (path.endsWith("/statuses/update_with_media.json") && fAccess.contains(oauth.get("oauth_token"))) {
            Map<String, byte[]> parts = parts(ex);
            String text = new String(parts.get("status"), StandardCharsets.UTF_8);
            fTweets++;
            Files.write(fFolder.resolve("tweet-" + fTweets + ".txt"), parts.get("status"));
            Files.write(fFolder.resolve("tweet-" + fTweets + ".png"), parts.get("media[]"));
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // Tweet ids count up from 1 for each server run, unlike Twitter's large ids.
            reply(ex, 200, "{\"id\":" + fTweets + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"created_at\":\"Thu Jan 01 00:00:00 +0000 2026\",\"user\":{\"id\":1,\"screen_name\":\"user\"}}");
        } else {
            reply(ex, 401, "{\"errors\":[{\"message\":\"Could not authenticate you\",\"code\":32}]}");
        }
    }

    private String token() {
        return Long.toHexString(fRandom.nextLong() & Long.MAX_VALUE);
    }

    /** The fields of a multipart/form-data body, by name. */
    private static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end > 0 && name.find() && name.start() < end) {
                parts.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("Twitter stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
