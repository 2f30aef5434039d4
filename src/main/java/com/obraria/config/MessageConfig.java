/*
 * Loads player-facing message templates from messages.yml in the plugin's data folder. On first
 * run it copies the bundled file there, and it layers the bundled copy underneath as defaults so
 * that keys missing on disk still resolve. Each named accessor looks up one key and passes it
 * through getMsg, which strips any {prefix} token from the text and puts the fixed prefix in
 * front. The constructor calls reload, so a config is always loaded before any lookup; calling
 * reload again re-reads both files and replaces the current config.
 */
package com.obraria.config;

import com.obraria.ParagonPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageConfig {

    /**
     * The prefix is a constant full of formatting codes, so editing messages.yml can never change
     * it. getRaw removes {prefix} tokens so a template that still contains one does not show the
     * prefix twice.
     */
    private static final String FIXED_PREFIX =
        "&#4097EA&lP&#358DEE&lA&#2B83F1&lR&#2079F5&lA&#156EF8&lG&#0B64FC&lO&#005AFF&lN&r";

    private final ParagonPlugin plugin;
    private File file;
    /**
     * Replaced on every reload, so callers should fetch messages through this class each time
     * rather than caching the config object.
     */
    private FileConfiguration config;

    public MessageConfig(ParagonPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        file = new File(plugin.getDataFolder(), "messages.yml");
        // The replace flag is false and the exists check comes first, so a server owner's edited
        // file is never overwritten.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        config = YamlConfiguration.loadConfiguration(file);

        // If the jar has no bundled messages.yml, the stream is null and no defaults are set. A
        // failure while closing the stream is swallowed, and any defaults already set stay in
        // place.
        try (InputStream in = plugin.getResource("messages.yml")) {
            if (in != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (IOException ignored) {}

        // With Bukkit's default options, getKeys(false) lists only the top-level keys read from
        // disk, not the defaults. So an empty or unparsable file triggers this warning even though
        // lookups still fall back to the bundled text.
        if (config.getKeys(false).isEmpty()) {
            plugin.getLogger().warning("messages.yml on disk failed to parse or is empty - using bundled defaults. Delete plugins/ObraRia/messages.yml to regenerate a clean copy.");
        }
    }

    // Returns the raw template string - the message body only, with {prefix} stripped out and
    // surrounding whitespace trimmed. A missing key yields an empty string.
    public String getRaw(String path) {
        // getString falls back to the bundled default when the disk file lacks the key. It returns
        // null only when neither copy has the key.
        String val = config.getString(path);
        if (val == null) val = "";
        // Every {prefix} occurrence is removed, not just a leading one. For example, "{prefix}
        // &cNo permission. " becomes "&cNo permission.".
        return val.replace("{prefix}", "").trim();
    }

    // A fully-prefixed, send-ready string - the prefix with one space, then the message body.
    public String getMsg(String path) {
        String body = getRaw(path);
        // A present-but-empty key (`key: ""`) would otherwise render a dangling trailing space
        // after the prefix; treat it like a missing key and send just the prefix.
        if (body.isEmpty()) return getPrefix();
        // For example, a body of "Reloaded." yields the prefix, one space, then "Reloaded.".
        return getPrefix() + " " + body;
    }

    // Fixed - independent of messages.yml.
    public String getPrefix() {
        return FIXED_PREFIX;
    }

    /**
     * Each accessor maps to exactly one key through getMsg. A key absent from both the disk file
     * and the bundled copy therefore sends the bare prefix rather than failing.
     */
    public String getAlertFlag()            { return getMsg("alert-flag"); }
    public String getAlertMitigated()       { return getMsg("alert-mitigated"); }
    public String getAlertPunished()        { return getMsg("alert-punished"); }
    public String getAlertReset()           { return getMsg("alert-reset"); }

    public String getAlertsEnabled()        { return getMsg("alerts-enabled"); }
    public String getAlertsDisabled()       { return getMsg("alerts-disabled"); }
    public String getKickMessage()          { return getMsg("kick-message"); }
    public String getBanMessage()           { return getMsg("ban-message"); }
    public String getInfoHeader()           { return getMsg("info-header"); }
    public String getInfoClient()           { return getMsg("info-client"); }
    public String getInfoPing()             { return getMsg("info-ping"); }
    public String getInfoVl()               { return getMsg("info-vl"); }
    public String getInfoSession()          { return getMsg("info-session"); }
    public String getViolationsHeader()     { return getMsg("violations-header"); }
    public String getViolationsEntry()      { return getMsg("violations-entry"); }
    public String getViolationsEmpty()      { return getMsg("violations-empty"); }
    public String getNoPermission()         { return getMsg("no-permission"); }
    public String getPlayerNotFound()       { return getMsg("player-not-found"); }
    public String getReloaded()             { return getMsg("reloaded"); }
    public String getClientDetected()       { return getMsg("client-detected"); }
    public String getHelpHeader()           { return getMsg("help-header"); }
    public String getHelpEntry()            { return getMsg("help-entry"); }
    public String getExemptToggled()        { return getMsg("exempt-toggled"); }
    public String getUnbanned()             { return getMsg("unbanned"); }
    public String getUnbanUsage()           { return getMsg("unban-usage"); }
    public String getClientHeader()         { return getMsg("client-header"); }
    public String getClientEntry()          { return getMsg("client-entry"); }
    public String getClientClean()          { return getMsg("client-clean"); }
    public String getClientSpoofNote()      { return getMsg("client-spoof-note"); }
    public String getSusUsage()             { return getMsg("sus-usage"); }
    public String getModcheckUsage()        { return getMsg("modcheck-usage"); }
    public String getModcheckHeader()       { return getMsg("modcheck-header"); }
    public String getModcheckCheat()        { return getMsg("modcheck-cheat"); }
    public String getModcheckDual()         { return getMsg("modcheck-dual"); }
    public String getModcheckLegit()        { return getMsg("modcheck-legit"); }
    public String getModcheckNoneCheat()    { return getMsg("modcheck-none-cheat"); }
    public String getModcheckNoneDual()     { return getMsg("modcheck-none-dual"); }
    public String getModcheckNoneLegit()    { return getMsg("modcheck-none-legit"); }
    public String getModcheckNoneBehavior() { return getMsg("modcheck-none-behavior"); }
    public String getModcheckSuspected()    { return getMsg("modcheck-suspected"); }
    public String getModcheckVerdictFlagged(){ return getMsg("modcheck-verdict-flagged"); }
    public String getModcheckVerdictSuspicious(){ return getMsg("modcheck-verdict-suspicious"); }
    public String getModcheckVerdictClean() { return getMsg("modcheck-verdict-clean"); }
    public String getModcheckDisclaimer()   { return getMsg("modcheck-disclaimer"); }
    public String getProbeDetected()        { return getMsg("probe-detected"); }
    public String getProbeSent()            { return getMsg("probe-sent"); }
    public String getModcheckProbed()       { return getMsg("modcheck-probed"); }
    public String getModcheckNoneProbed()   { return getMsg("modcheck-none-probed"); }

    /**
     * These accessors follow the same rule: a prefixed message, or the prefix alone when the key
     * is missing or empty.
     */
    public String getXrayHeader()     { return getMsg("xray-header"); }
    public String getXrayPipeline()   { return getMsg("xray-pipeline"); }
    public String getXrayPaper()      { return getMsg("xray-paper"); }
    public String getXrayPaperWarn()  { return getMsg("xray-paper-warn"); }
    public String getXrayStats()      { return getMsg("xray-stats"); }
}
