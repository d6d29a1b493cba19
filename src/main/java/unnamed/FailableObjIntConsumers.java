/*
 * Supplies the shared FailableObjIntConsumer.NOP and a static accept method that ignores its
 * object and int arguments and does nothing.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableObjIntConsumer;

public final class FailableObjIntConsumers <T,E extends java.lang.Throwable>{

static {
	FailableObjIntConsumer consumer = FailableObjIntConsumer.NOP;
}

public static <T, E extends java.lang.Throwable>
		FailableObjIntConsumer<T,E> nop() {
	return FailableObjIntConsumer.NOP;
}

public static void acceptNop(final Object x, final  int i)
	throws java.lang.Throwable {	}

}
