package ly.img.android.pesdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept only in source, so the annotation is gone from class files and is not visible through
 * reflection at runtime.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface OnEvent {
  /**
   * Describe an event that should trigger this method to be called.
   *
   * @return the names of the events to watch for.
   */
  String[] value();

  /**
   * @return true if this call should ignore reverting or stepping states by undo or redo.
   */
  boolean ignoreReverts() default false;

  /**
   * @return the time frame to wait for other events before calling the method.
   */
  int triggerDelay() default 0;

  /**
   * @return true if the annotated method should be called on register as listener.
   */
  boolean doInitCall() default true;
}
