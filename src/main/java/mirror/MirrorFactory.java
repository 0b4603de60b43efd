/*
 * Creates reflection handles that share one MirrorConfig: wrap binds an object, wrapClass binds a
 * Class, and wrapName first resolves a class name through the config, then wraps the Class it
 * gets. The no-argument constructor uses a config loaded once, during class initialisation, from
 * the mirror.properties classpath resource.
 */
package mirror;

import binding.MirrorBinding;
import binding.MirrorClassBinding;
import config.MirrorConfig;
import loader.PropertiesLoader;

/**
 *
 * 1.包装Object对象
 * 2.包装Class对象
 * 3.调用MirrorHandle调用实例对象
 * 4.调用MirrorClassHandle调用静态方法/非静态方法
 *
 */
public final class MirrorFactory {

    /**
     * Runs during class initialisation, so any failure to load surfaces on first use of
     * MirrorFactory, even for callers that pass their own config.
     */
    private static final MirrorConfig defaultConfig =
            new PropertiesLoader(MirrorFactory.class.getResourceAsStream("/mirror.properties")).load();

    private final MirrorConfig config;

    public MirrorFactory(MirrorConfig config) {
        this.config = config;
    }

    public MirrorFactory() {
        this(defaultConfig);
    }

    // 包装业务对象
    public MirrorHandle wrap(Object target) {
        return new MirrorBinding(config, target);
    }

    // 包装业务类
    public MirrorClassHandle wrapClass(Class target) {
        return new MirrorClassBinding(config, target);
    }

    // 包装业务类名
    public MirrorClassHandle wrapName(String className) {
        // Name checks and lookup happen in classForName, so a blank name throws before any binding
        // is made.
        return wrapClass(classForName(className));
    }

    // 根据类名取Class对象
    public Class classForName(String className) {
        // Rejects null names and names made only of whitespace, such as two spaces, before the
        // config is consulted.
        if (className == null || className.trim().length() == 0) {
            throw new IllegalArgumentException("className cannot be null or empty");
        }
        // Resolution goes through the config's findClass, not Class.forName, and the result's
        // getType gives the Class.
        return config.findClass(className).getType();
    }
}
