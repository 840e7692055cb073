/*
 * Marker annotation for classes, kept in class files but hidden from reflection.
 */
package stdlib.coroutines

@SinceKotlin("1.3")
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
public annotation class RestrictsSuspension
