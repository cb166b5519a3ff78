package jaldaTia

/**
 * The help topic shown by the help-me-use pager. Dialogs pass it as the plain int ordinal + 1
 * (DialogBuilder's classs; 1 is ERROR, which hides the help icon), the order
 * HelpMeUseTypeNames gives. The pager reads it back from the string extra
 * "HelpMeUseType" by name.
 */
enum class HelpMeUseType {
    ERROR,
    MEASURE,
    EDIT_8VA,
    EDIT_DYNAMIC,
    EDIT_NOTE_LENGTH,
    EDIT_REST,
    EDIT_TRIPLET,
    EDIT_NOTE_CLEF,
    EDIT_CHROMATIC_SCALE,
    MENU_TRIPLET,
    EDIT_LYRICS,
    EDIT_SOUND_FONT,
    EDIT_PAGE_SETTINGS,
    EDIT_INSTRUMENT,
    MENU_REPEAT,
    MENU_FILE
}
