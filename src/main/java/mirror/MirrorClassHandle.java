/*
 * Declares the handle for a wrapped Class: get yields a MirrorMethodHandle and invoke yields a
 * MirrorInvoked.
 */
package mirror;

import invoke.MirrorInvoked;
import method.MirrorMethodHandle;

/**
 *
 * 该类用于对实例类Class的操作.
 *   就好像在静态方法中对类属性/方法的直接调用
 *
 */
public interface MirrorClassHandle {

    MirrorMethodHandle get();

    MirrorInvoked invoke();

}
