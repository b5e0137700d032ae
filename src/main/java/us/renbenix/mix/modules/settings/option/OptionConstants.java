/*
 * Declares an empty public class with no fields or methods.
 */
package us.renbenix.mix.modules.settings.option;

public class OptionConstants {
}
