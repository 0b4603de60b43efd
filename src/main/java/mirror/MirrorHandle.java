/*
 * Declares the handle for a wrapped object: get yields a MirrorField and invoke yields a
 * MirrorInvoked.
 */
package mirror;

import field.MirrorField;
import invoke.MirrorInvoked;

/**
 *
 * 该类用于对实例对象Object的操作.
 *
 */
public interface MirrorHandle {

    MirrorField get();

    MirrorInvoked invoke();

}
