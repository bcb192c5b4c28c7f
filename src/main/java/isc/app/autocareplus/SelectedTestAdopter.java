package isc.app.autocareplus;

/**
 * NewCallActivity declares a field of this type and calls nothing on it.
 */
public class SelectedTestAdopter {
}
