/*
 * Drives the plugin through console lines to check how client brands, plugin channels and Bedrock
 * names are classified, how a slow ping turns movement flags into mitigations, and how the
 * translation probe sends sign keys and records the answers. Each test first edits config.yml on
 * disk with ConfigTest.set and then runs "paragon reload" so the edit takes effect. Results are
 * read both from the text that run returns and from player state through pp and vl.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.*;

import com.obraria.client.ClientBrand;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ClientDetectionTest extends PluginTest {

    @Test
    void brandsChannelsBedrockAndPing() {
        // Rotation is exempt for Bedrock players and movement flags are mitigated past 200 ms of
        // ping. With vl-decay at 0, the badpackets count asserted below stays exact.
        ConfigTest.set(dir, "lag-compensation.bedrock-exempt-checks", List.of("rotation"));
        ConfigTest.set(dir, "lag-compensation.max-ping-for-movement", 200);
        ConfigTest.set(dir, "checks.badpackets.vl-decay", 0);
        ConfigTest.set(dir, "client-detection.announce-unknown", true);
        ConfigTest.set(dir, "translation-probe.probe-on-join", true);
        run("paragon reload");
        // Alex's brand is set before he joins. Steve sends a vanilla brand and then a meteor
        // channel. Bob joins with the bedrock argument, while .Carl has only the leading dot in
        // his name.
        String out = run("join Admin", "op Admin", "as Alex configbrand fabric/0.16", "join Alex", "join Steve", "join Eve",
                "as Steve brand vanilla", "as Steve channel meteor-client:main", "as Eve brand LiquidBounce+",
                "join Bob bedrock", "join .Carl", "join Dan", "as Dan pongdelay 400");
        assertEquals(ClientBrand.FABRIC, pp("Alex").getClientBrand());
        assertEquals("fabric/0.16", pp("Alex").getRawBrand());
        // Steve ends as METEOR although he sent the vanilla brand, so the channel decides his
        // classification; both are still announced below.
        assertEquals(ClientBrand.METEOR, pp("Steve").getClientBrand());
        assertEquals(ClientBrand.LIQUIDBOUNCE, pp("Eve").getClientBrand());
        for (String line : List.of("Alex joined with Fabric", "Steve joined with Vanilla", "Steve joined with Meteor",
                "Eve joined with Liquidbounce"))
            assertTrue(out.contains("[to Admin] PARAGON " + line), line + "\n" + out);
        // .Carl joined without the bedrock argument, so only the name prefix can have marked him.
        assertTrue(pp("Bob").isBedrockPlayer() && pp(".Carl").isBedrockPlayer() && !pp("Steve").isBedrockPlayer());
        assertEquals(ClientBrand.BEDROCK, pp("Bob").getClientBrand());

        // Dan's client answers each Ping 400 ms late: past max-ping-for-movement, his movement flags are only mitigated.
        String pitch95 = " moverot 0.5 64 0.5 0 95 ground";
        // The 3.5 s wait gives the pings time to measure Dan's 400 ms delay. A pitch of 95 goes
        // past straight down, so it trips both rotation and badpackets.
        out = run("wait 3500", "paragon info Dan", "as Bob" + pitch95, "as Steve" + pitch95, "as Dan" + pitch95, "wait 300");
        assertEquals(0, vl("Bob", "rotation"), "rotation is in bedrock-exempt-checks");
        assertTrue(vl("Bob", "badpackets") > 0 && vl("Steve", "rotation") > 0);
        Matcher m = Pattern.compile("Ping: (\\d+)ms").matcher(out);
        assertTrue(m.find(), out);
        int ping = Integer.parseInt(m.group(1));
        // The measured ping is the 400 ms delay plus tick scheduling, so it is accepted up to 600.
        assertTrue(ping >= 400 && ping < 600, out);
        assertTrue(out.contains("[to Admin] PARAGON Dan was mitigated for Rotation [4"), out);
        assertEquals(0, vl("Dan", "rotation"));
        assertEquals(6, vl("Dan", "badpackets"), "8 VL at 0.7 for ping past 300 ms");

        ConfigTest.set(dir, "plugin.alert-on-mitigation", false);
        out = run("paragon reload", "as Dan" + pitch95, "wait 1500");
        assertFalse(out.contains("mitigated"), out);
        assertTrue(out.contains("[packet Dan] OPEN_SIGN_EDITOR"), "probe-on-join, 5 s after the join\n" + out);
    }

    @Test
    void translationProbeRecordsTranslatedKeys() {
        // A one-second timeout lets the 1300 ms wait below outlast it.
        ConfigTest.set(dir, "translation-probe.timeout-seconds", 1);
        run("paragon reload");
        run("join Admin", "op Admin", "join Steve");
        String out = run("paragon modcheck Steve");
        assertTrue(out.contains("[packet Steve] OPEN_SIGN_EDITOR 0 60 0 front"), out);
        String[] sent = signLines(out);
        // The first three sign lines are raw translation keys; the fourth is the control line read
        // by signLines.
        assertEquals(List.of("key.meteor-client.open-gui", "description.wurst.hack.clickgui", "liquidbounce.generic.error"),
                List.of(sent).subList(0, 3));
        // Lines one and three come back unchanged and line two comes back translated, so only the
        // Wurst key counts as known. The control line must be returned exactly as sent.
        out = run("as Steve sign 0 60 0 " + sent[0] + "|Wurst ClickGUI|" + sent[2] + "|" + sent[3]);
        assertTrue(out.contains("[to Admin] PARAGON Steve has Wurst Client (translation probe)"), out);
        assertTrue(out.contains("[block Steve] 0 60 0 STONE"), out);
        String[] next = signLines(out); // the fourth key goes out in a second round
        assertEquals("key.freecam.toggle", next[0]);
        // The answer to the second round changes the control line, so the translated freecam line
        // is not recorded.
        out = run("as Steve sign 0 60 0 Freecam Toggle|spoofed");
        assertFalse(out.contains("Freecam (translation probe)"), "a changed control line is not trusted\n" + out);

        out = run("paragon modcheck Steve");
        assertTrue(out.contains("[to console] PARAGON Probe found: Wurst Client"), out);
        assertTrue(out.contains("[to console] PARAGON Verdict: Steve is flagged."), out);
        out = run("wait 1300");
        assertTrue(out.contains("[block Steve] 0 60 0 STONE"), "an unanswered probe restores the block\n" + out);
        assertEquals(List.of("Wurst Client"), pp("Steve").getProbedMods());
    }

    @Test
    void aPlayerWhoLeavesDuringAProbeIsProbedAgainAfterRejoining() {
        // Dan leaves while his probe is still open and joins again; the next modcheck must send a
        // fresh sign and editor instead of treating the old probe as pending.
        run("join Dan", "paragon modcheck Dan", "as Dan quit", "join Dan");
        String out = run("paragon modcheck Dan");
        assertTrue(out.contains("[sign Dan] 0 60 0 ") && out.contains("[packet Dan] OPEN_SIGN_EDITOR 0 60 0 front"), out);
    }

    private static String[] signLines(String out) {
        Matcher m = Pattern.compile("\\[sign Steve\\] 0 60 0 (.*)").matcher(out);
        assertTrue(m.find(), out);
        // The limit of -1 keeps trailing empty lines, so "a|b||" gives four entries, not two.
        return m.group(1).split("\\|", -1);
    }
}
