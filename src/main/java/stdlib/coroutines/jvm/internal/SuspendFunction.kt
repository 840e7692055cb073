/*
 * Empty marker interface with no members, declared available since Kotlin 1.3.
 */
package stdlib.coroutines.jvm.internal

@SinceKotlin("1.3")
public interface SuspendFunction
