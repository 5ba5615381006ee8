/*
 * Stand-in for MultiME's marker interface of classes whose public names it keeps.
 */
package multime.misc;

public interface PublicKeys {
}
