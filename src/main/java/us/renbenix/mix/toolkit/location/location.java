/*
 * Declares an empty public class named location with no members.
 */
package us.renbenix.mix.toolkit.location;

public class location {
}
