/*
 * Declares an empty package-private class with no members.
 */
package uicomponents;

class input {
}
