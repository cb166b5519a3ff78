/*
 * Declares an empty interface; implementers take on no members.
 */
package valvaBex

interface NotesEditor{
}
