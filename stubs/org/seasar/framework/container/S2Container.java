/*
 * Stand-in for Seasar2's S2Container, which Maven Central does not serve. It holds only what the
 * DAOs call: getComponent with a class as key gives a new instance of that class on every call.
 */
package org.seasar.framework.container;

public class S2Container {

    public Object getComponent(Object componentKey) {
        try {
            return ((Class) componentKey).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create component: " + componentKey, e);
        }
    }

}
