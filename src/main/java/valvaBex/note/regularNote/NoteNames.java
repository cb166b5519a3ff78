package valvaBex.note.regularNote;

/**
 * Note names run 1..12 from C to B; the step is the letter of the name (sharps share the letter
 * below them).
 */
public final class NoteNames {
    private static final String[] STEPS = {"C", "C", "D", "D", "E", "F", "F", "G", "G", "A", "A", "B"};

    private NoteNames() {
    }

    public static String noteStepString(int name) {
        return STEPS[Math.floorMod(name - 1, 12)];
    }
}
