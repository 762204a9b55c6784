package app.gartavo;

/** Marks a screen that opens ColorPickerDialog (SetColor); ColorApplyListener applies the result. */
public interface ColorPickerListener {
}
