package oblafen.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** res/raw/config.xml read by ConfigLoader and SettingsXmlHandler into StackConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // only the resources are needed
public class StackConfigRulesTest {

    private static StackConfig parse(InputStream in) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SettingsXmlHandler handler = new SettingsXmlHandler();
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(in));
        return handler.getSettings();
    }

    private static StackConfig parse(String xml) throws Exception {
        return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void shippedConfigTurnsOnTheJobsAndKeepsTheLicenceCheck() throws Exception {
        StackConfig config = ConfigLoader.loadStackConfig(RuntimeEnvironment.getApplication());

        assertEquals("beammeto_beam", config.productName);
        assertEquals(1, config.networkConfigNames.size());
        assertTrue(config.chatEnabled);
        assertFalse(config.skipVersionCheck);
        assertFalse(config.ignoreLicenseErrors);
        assertTrue(config.presenceEnabled);
        assertTrue(config.avatarUploadEnabled);
    }

    @Test
    public void elementsAlsoSetTheFieldsTheirReadersRead() throws Exception {
        assertTrue(parse("<config><profile-vcard-enabled/></config>").profileListEnabled);
        assertTrue(parse("<config><multi-call-enabled/></config>").secondaryCallsEnabled);
        assertTrue(parse("<config><social-presence-enabled/></config>").presenceEnabled);
        assertFalse(parse("<config><simple-presence-enabled/></config>").presenceEnabled);
    }

    @Test
    public void featureIsOnlyOnWhenItsElementIsPresent() throws Exception {
        StackConfig config = parse("<config><network-config>A</network-config>"
                + "<network-config>B</network-config><chat-enabled/></config>");

        assertEquals("A", config.networkConfigNames.get(0));
        assertEquals("B", config.networkConfigNames.get(1));
        assertTrue(config.chatEnabled);
        assertFalse(parse("<config/>").chatEnabled);
    }

    @Test
    public void licenceElementsMapToTheirFlags() throws Exception {
        assertTrue(parse("<config><no-version-server/></config>").skipVersionCheck);
        assertTrue(parse("<config><ignore-version-server/></config>").ignoreLicenseErrors);
    }
}
