/*
 * Builds the Spring context lazily on the first getBean call and serves every later call from that
 * same context.
 */
package tv.tz.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Контекст Spring приложения, загружается один раз из applicationContext.xml
 */
public class AplicationContextHolder {
    private static ApplicationContext context;

    /**
     * synchronized makes concurrent first callers share one context instead of each loading the
     * XML.
     */
    public static synchronized Object getBean(String name) {
        if (context == null) {
            context = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        return context.getBean(name);
    }
}
