// Stand-in for the game's native engine, which receives the library's results through the
// `native` fire* methods. Robolectric shadows route each of those calls here: it is printed as
// one line and kept in order, for the example and the tests.
package nativeengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeEngine
{
    /**
     * One native call: the class and method, and the arguments as they were passed.
     */
    public static final class Event
    {
        public final String name;
        public final Object[] args;

        Event(final String name, final Object[] args)
        {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString()
        {
            final StringBuilder line = new StringBuilder(name).append('(');
            for(int i = 0; i < args.length; ++i)
            {
                final Object arg = args[i];
                line.append(i == 0 ? "" : ", ");
                if(arg instanceof byte[])
                    line.append(((byte[]) arg).length).append(" bytes");
                else if(arg instanceof String[])
                    line.append(Arrays.toString((String[]) arg));
                else if(arg instanceof boolean[])
                    line.append(Arrays.toString((boolean[]) arg));
                else
                    line.append(arg);
            }
            return line.append(')').toString();
        }
    }

    private static final List<Event> events = new ArrayList<Event>();

    private NativeEngine()
    {

    }

    static void fire(final String name, final Object... args)
    {
        final Event event = new Event(name, args);
        events.add(event);
        System.out.println("native: " + event);
    }

    /**
     * Every call received since the last clear, in order.
     */
    public static List<Event> events()
    {
        return events;
    }

    /**
     * The lines of every call received since the last clear, in order.
     */
    public static List<String> lines()
    {
        final List<String> lines = new ArrayList<String>();
        for(final Event event : events)
            lines.add(event.toString());
        return lines;
    }

    public static void clear()
    {
        events.clear();
    }
}
