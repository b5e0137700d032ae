package us.renbenix.mix.modules.settings.push.utils;

/**
 * Push settings handed to PushParam.getUpdateParam; no setting is read from it yet.
 */
public class PushPreference {
}
