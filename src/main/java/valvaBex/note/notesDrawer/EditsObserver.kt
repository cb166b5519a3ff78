/*
 * Memberless interface that Editor takes optionally and PageHolderView extends.
 */
package valvaBex.note.notesDrawer

interface EditsObserver {
}
