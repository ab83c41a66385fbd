/*
 * Converts between the platform Person and PersonCompat, which holds the same six values in final
 * fields. PersonBuilder is filled field by field and passed to the PersonCompat constructor, which
 * copies each value. PersonConverter.fromPerson fills a builder from a Person and converts its
 * icon to an IconCompat. toPerson rebuilds a Person through Person.Builder. Neither converter
 * checks its argument, so the person passed in must not be null.
 */
package core.compat;

import android.app.Person;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Wraps a {@link android.app.Person}'s data in a form that can be used on earlier versions of the platform.
 */
public final class PersonCompat
{
    /**
     * These are set once from a PersonBuilder; icon is null when the source Person had no icon.
     */
    public final CharSequence name;
    public final IconCompat icon;
    public final String uri;
    public final String key;
    public final boolean important;
    public final boolean bot;

    /**
     * Each builder field is copied by reference, so later builder changes don't reach this object,
     * but the icon object is shared.
     */
    public PersonCompat(PersonBuilder builder)
    {
        name = builder.name;
        icon = builder.icon;
        uri = builder.uri;
        key = builder.key;
        bot = builder.bot;
        important = builder.important;
    }

    public static final class PersonBuilder
    {
        public CharSequence name;
        public IconCompat icon;
        public String uri;
        public String key;
        public boolean important;
        public boolean bot;
    }

    public static final class PersonConverter
    {
        /**
         * Name, URI, key, bot and importance are copied straight across; the icon is converted
         * only when getIcon() is non-null.
         */
        public static PersonCompat fromPerson(Person person)
        {
            PersonBuilder builder = new PersonBuilder();
            builder.name = person.getName();
            IconCompat iconCompat = null;

            if (person.getIcon() != null) {
                Icon icon = person.getIcon();
                PorterDuff.Mode defaultTintMode = IconCompat.k;

                // getClass() is called only for the NullPointerException it throws on a null
                // value; its result is discarded.
                icon.getClass();

                // The switch branches on the int returned for the icon: cases 2, 4 and 6 build an
                // IconCompat from values read from the icon, and any other value wraps the
                // platform Icon itself in an IconCompat created with -1.
                switch (IconCompat.a_2.c(icon)) {
                    case 2: {
                        iconCompat = IconCompat.d(IconCompat.a_2.b(icon), IconCompat.a_2.a(icon));
                        break;
                    }
                    // Cases 4 and 6 differ only in the int given to the IconCompat constructor;
                    // both store the URI's string form in b after null-checking the URI and the
                    // string.
                    case 4: {
                        Uri uri = IconCompat.a_2.d(icon);

                        uri.getClass();

                        String string = uri.toString();

                        string.getClass();

                        iconCompat = new IconCompat(4);
                        iconCompat.b = string;
                        break;
                    }
                    case 6: {
                        Uri uri = IconCompat.a_2.d(icon);

                        uri.getClass();

                        String string = uri.toString();

                        string.getClass();

                        iconCompat = new IconCompat(6);
                        iconCompat.b = string;
                        break;
                    }
                    default: {
                        iconCompat = new IconCompat(-1);
                        iconCompat.b = icon;
                    }
                }
            }
            builder.icon = iconCompat;
            builder.uri = person.getUri();
            builder.key = person.getKey();
            builder.bot = person.isBot();
            builder.important = person.isImportant();

            return new PersonCompat(builder);
        }

        /**
         * A null icon bypasses the conversion, so setIcon receives null; other null fields are
         * passed to Person.Builder as they are.
         */
        public static Person toPerson(PersonCompat person)
        {
            return new Person.Builder().setName(person.name)
                    .setIcon(person.icon != null ? IconCompat.a_2.f(person.icon, null) : null)
                    .setUri(person.uri)
                    .setKey(person.key)
                    .setBot(person.bot)
                    .setImportant(person.important)
                    .build();
        }
    }
}
