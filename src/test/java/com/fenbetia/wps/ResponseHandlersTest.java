package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetia.Pair;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The server reply handlers on replies the test writes. */
public class ResponseHandlersTest {
    private static final String LOCATION = "<location><latitude>52.5</latitude><longitude>13.4</longitude><hpe>80</hpe></location>";

    private static Element xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)))
                .getDocumentElement();
    }

    @Test
    public void ipLocationReadsNoPositionUnderTheEmptyNames() throws Exception {
        IPLocationXmlParser parser = new IPLocationXmlParser(WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP);
        assertEquals(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED,
                parser.run(xml("<location><error>location-cannot-be-determined</error></location>"), null, 5).first);
        // the children's names are hidden, empty here: no child has them
        Pair<WPSReturnCode, IPLocation> result = parser.run(xml(LOCATION), null, 5);
        assertEquals(WPSReturnCode.WPS_OK, result.first);
        assertTrue(Double.isNaN(result.second.latitude));
        assertNull(result.second.ip);
        assertEquals(5, result.second.time);
    }

    @Test
    public void serverStatusTellsAnUnavailableServer() throws Exception {
        ServerStatusTask task = new ServerStatusTask(null);
        assertEquals(WPSReturnCode.WPS_OK, task.run(xml(LOCATION), null, 0).first);
        assertEquals(WPSReturnCode.WPS_ERROR_SERVER_UNAVAILABLE,
                task.run(xml("<location><error>server-unavailable</error></location>"), null, 0).first);
    }

    @Test
    public void streetAddressFindsNoLocationUnderTheEmptyTag() throws Exception {
        StreetAddressTask task = new StreetAddressTask(WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP, true);
        Pair<WPSReturnCode, List<InternalLocation>> result = task.run(xml("<reply>" + LOCATION + "</reply>"), null, 0);
        assertEquals(WPSReturnCode.WPS_OK, result.first);
        assertTrue(result.second.isEmpty());
        // an unavailable server comes out as a location that cannot be determined
        result = task.run(xml("<reply><error>server-unavailable</error></reply>"), null, 0);
        assertEquals(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, result.first);
        assertNull(result.second);
    }
}
