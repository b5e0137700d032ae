/*
 * Defines a single callback an implementer runs to refresh its user interface; the caller decides
 * when it is invoked.
 */
package us.renbenix.mix.modules.settings.login;

public interface UpdateUIListener {
    public void updateUI();
}
