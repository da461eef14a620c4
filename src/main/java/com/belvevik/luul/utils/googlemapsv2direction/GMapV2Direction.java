package com.belvevik.luul.utils.googlemapsv2direction;

import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches a route between two points from the Directions service (XML reply) and reads its
 * duration, distance, start address, copyright line and the points of the path. The service's
 * base URL is the setting google_maps_api_root_url.
 */
public class GMapV2Direction {

    private static final String TAG = "GMapV2Direction";

    /**
     * Blocking request; call it off the UI thread. Returns null when the request or the XML
     * parse fails.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = CommonUtils.getGoogleMapsApiRootUrl() + "directions/xml?origin="
                + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&mode=" + mode + CommonUtils.getKeyParameter();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(CommonUtils.downloadUrl(url))));
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e(TAG, "Directions request failed", e);
            return null;
        }
    }

    /**
     * Total duration of the first leg in seconds, 0 when the document has none.
     */
    public int getDurationValue(Document doc) {
        String value = getLegValue(doc, "duration", "value");
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * Total distance of the first leg as the service words it (e.g. "12.3 km"), "" when absent.
     */
    public String getDistanceText(Document doc) {
        String text = getLegValue(doc, "distance", "text");
        return text == null ? "" : text;
    }

    public String getStartAddress(Document doc) {
        return getFirstText(doc, "start_address");
    }

    public String getCopyRights(Document doc) {
        return getFirstText(doc, "copyrights");
    }

    /**
     * The path of the first leg: for each step its start point, the points of its encoded
     * polyline and its end point, in order. Empty when the document has no steps.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            LatLng stepStart = getLocation(getChild(step, "start_location"));
            if (stepStart != null) {
                points.add(stepStart);
            }
            Element polyline = getChild(step, "polyline");
            String encoded = polyline == null ? null : getChildText(polyline, "points");
            if (encoded != null) {
                points.addAll(decodePoly(encoded));
            }
            LatLng stepEnd = getLocation(getChild(step, "end_location"));
            if (stepEnd != null) {
                points.add(stepEnd);
            }
        }
        return points;
    }

    /**
     * Reads grandChild of the first leg's direct child named child, e.g. leg/duration/value.
     */
    private String getLegValue(Document doc, String child, String grandChild) {
        if (doc == null) {
            return null;
        }
        NodeList legs = doc.getElementsByTagName("leg");
        if (legs.getLength() == 0) {
            return null;
        }
        Element node = getChild((Element) legs.item(0), child);
        return node == null ? null : getChildText(node, grandChild);
    }

    private String getFirstText(Document doc, String tagName) {
        if (doc == null) {
            return "";
        }
        NodeList nodes = doc.getElementsByTagName(tagName);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }

    private LatLng getLocation(Element location) {
        if (location == null) {
            return null;
        }
        String lat = getChildText(location, "lat");
        String lng = getChildText(location, "lng");
        if (lat == null || lng == null) {
            return null;
        }
        return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
    }

    private Element getChild(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private String getChildText(Element parent, String name) {
        Element child = getChild(parent, name);
        return child == null ? null : child.getTextContent();
    }

    /**
     * Decodes an encoded polyline: each coordinate is a delta from the previous one, in 1e-5
     * degrees, zig-zag signed and written as 5-bit chunks offset by 63.
     */
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int shift = 0;
            int result = 0;
            int b;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            if (index >= len) {
                break;
            }
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
