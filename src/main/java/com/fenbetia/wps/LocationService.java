package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.XmlUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The location server's client. It posts
 * {@code <request><payload>base64</payload>[<secondary>base64</secondary>]</request>}
 * and reads the reply: a {@code location} element with {@code latitude},
 * {@code longitude} and {@code hpe} children, or with an {@code error} child.
 * The server's URL is the system property {@code fenbetia.wps.url}; the
 * library names no server, so by default there is none.
 */
final class LocationService {
    private final String url = System.getProperty("fenbetia.wps.url", "");

    Pair<WPSReturnCode, WPSLocation> resolve(LocationRequest request, WPSStreetAddressLookup lookup) throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        String body = "<request><payload>" + base64.encodeToString(request.payload) + "</payload>"
                + (request.secondaryPayload == null ? ""
                        : "<secondary>" + base64.encodeToString(request.secondaryPayload) + "</secondary>")
                + "</request>";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        Element reply;
        try (InputStream in = connection.getInputStream()) {
            reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        if (ServerResponseParser.isServerUnavailabe(reply)) {
            return Pair.of(WPSReturnCode.WPS_ERROR_SERVER_UNAVAILABLE, null);
        }
        if (LocationResponseParser.hasWPSLocationCannotBeDetermined(reply)) {
            return Pair.of(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, null);
        }
        return Pair.of(WPSReturnCode.WPS_OK, new WPSLocation(XmlUtils.getDouble(reply, "latitude"),
                XmlUtils.getDouble(reply, "longitude"), (int) XmlUtils.getDouble(reply, "hpe")));
    }
}
