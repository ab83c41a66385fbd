package settings;

/**
 * One NAS model of the icon list (CallaRelPreference.xml): its icon, its caption and the model key.
 */
public class AppEntry {
    /** Icon name, the base name of its png (iconName in the XML). */
    public String name;
    /** Text shown for the model (iconCaption). */
    public String caption;
    /** Model key (keyString). */
    public String model;
}
