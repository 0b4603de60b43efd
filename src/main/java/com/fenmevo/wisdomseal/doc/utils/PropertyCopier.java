/*
 * Copies values between objects by reflection. Each field declared on the source's own class is
 * paired with same-named get and set methods. For every such field, the value is read through the
 * getter on the source and written through the setter on the target, optionally only where the
 * target's value is null. Reflection failures are swallowed and act as a null read or a skipped
 * write.
 */
package com.fenmevo.wisdomseal.doc.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class PropertyCopier {

    public static Object copyProperties(Object target, Object source,boolean isOnlyForNull) {
        
        Class clazz = source.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            String name = field.getName();
            Object value = getProperty(source, name);
            //要是为空了，才允许覆盖
            if (isOnlyForNull) {

                Object value1 = getProperty(target, name);
                if (value1 == null) {
                    if(value != null) {
                        setProperty(target,name,value);
                    }
                }

            }else {
                setProperty(target,name,value);
            }
        }
        return target;
        
    }
    
    /**
     * Upper-cases the first letter, so "name" becomes "getName".
     */
    private static String getterName(String attrName) {  
        return ("get" + attrName.substring(0, 1).toUpperCase() + attrName.substring(1));
    }
    
     /**
      * Only members declared on the bean's own class are searched, so inherited fields or getters
      * are not found. A missing field or getter, or an exception from the getter, all return null.
      */
     private static Object getProperty(Object bean, String attr) {  
          Class beanClass = bean.getClass();  
         try {  
             Field field = beanClass.getDeclaredField(attr);  
                attr = field.getName();  
            Method getterMethod = beanClass.getDeclaredMethod(getterName(attr));  
            return getterMethod.invoke(bean);  
        } catch (Exception e) {  
        }  
        return null;  
    }  
      
     private static String setterName(String attrName) {  
         return ("set" + attrName.substring(0, 1).toUpperCase() + attrName.substring(1));  
     }  
      
     private static Object setProperty(Object bean, String attr, Object value) {  
         Class beanClass = bean.getClass();  
         try {  
             Field field = beanClass.getDeclaredField(attr);  
             attr = field.getName();  
            // The setter must take exactly the field's declared type. A lookup failure or a value
            // of the wrong type ends in the catch, and nothing is written.
            Method setterMethod = beanClass.getDeclaredMethod(setterName(attr), field.getType());  
            return setterMethod.invoke(bean, value);  
        } catch (Exception e) {  
        }  
        return null;  
    }  
    
}
