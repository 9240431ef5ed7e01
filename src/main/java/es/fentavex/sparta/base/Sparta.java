/*
 * Keeps one process-wide registry of components named in the sparta_components XML resource. init
 * builds it once, and loadActivityComponents fills it through loadComponents. loadComponents reads
 * class names with getXmlResourceTagTexts and builds each one by reflection with its public
 * no-argument constructor. Each component is then registered for Application activity lifecycle
 * callbacks. After that, new intents are fanned out to every registered component, and
 * getComponent finds one by fully qualified class name. The static loadComponents overloads are
 * also used for other tags, such as firebase-messaging, without touching the registry.
 */
package es.fentavex.sparta.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Responsible of instantiating components and using the corresponding callbacks
public class Sparta {
  private static Sparta mInstance = null;
  private static String TAG = "Sparta";
  private Application mApplication;
  private List<SpartaActivityComponent> mComponents = new ArrayList<>();

  /**
   * Loads the components once per process; a later call, as from a recreated activity, does
   * nothing. The static entry points below assume it has run and fail on a null instance otherwise.
   */
  public static void init(Application app) {
    if (mInstance != null) {
      return;
    } else {
      mInstance = new Sparta(app);
      mInstance.loadActivityComponents();
    }
  }

  public static void onNewIntent(Intent intent) {
    mInstance.dispatchNewIntent(intent);
  }

  public static SpartaActivityComponent getComponent(String className) {
    return mInstance.getComponentInstance(className);
  }

  private Sparta(Application app) {
    mApplication = app;
  }

  private void loadActivityComponents() {
    mComponents = loadComponents("activity", mApplication);
    for (SpartaActivityComponent component : mComponents) {
      // Registered with the Application, so each component gets callbacks for activities of this
      // process, not only for the one that called init.
      mApplication.registerActivityLifecycleCallbacks(component);
    }
  }

  // Instantiates the classes listed under the given tag in the sparta_components XML resource
  public static <T> List<T> loadComponents(String type, Context context) {
    return loadComponents(com.unity3d.player.R.xml.sparta_components, type, context.getResources());
  }

  public static <T> List<T> loadComponents(String type, Resources resources) {
    return loadComponents(com.unity3d.player.R.xml.sparta_components, type, resources);
  }

  private static <T> List<T> loadComponents(int resource, String componentsTag, Resources resources) {
    // Prefix for log messages only, e.g. "activity class a.B not found in classpath".
    String type = componentsTag + " class ";
    List<T> result = new ArrayList<>();
    Set<String> classNames = getXmlResourceTagTexts(resource, componentsTag, resources);

    for (String className : classNames) {
      try {
        // A failing class is logged and skipped while the rest still load. The cast to T is
        // unchecked, so the class's type is not verified here.
        Class<?> componentClass = Class.forName(className);
        T component = (T) componentClass.getConstructor().newInstance();
        if (component != null) {
          result.add(component);
        }
      } catch (ClassNotFoundException e) {
        Log.e(TAG, type + className + " not found in classpath");
      } catch (NoSuchMethodException e) {
        Log.e(TAG, type + className + " provides no required parameterless constructor");
      } catch (IllegalAccessException e) {
        Log.e(TAG, type + className + " couldn't be accessed");
      } catch (InstantiationException | InvocationTargetException e) {
        Log.e(TAG, type + className + " couldn't be instantiated");
      }
    }

    return result;
  }

  private static Set<String> getXmlResourceTagTexts(int resource, String tagName, Resources resources) {
    boolean matchingTagName = false;
    // A set drops duplicate names, and its iteration order, not the XML order, decides the order
    // in which components are built and called.
    Set<String> result = new HashSet<>();
    XmlResourceParser xml = resources.getXml(resource);

    try {
      // After a start tag with the wanted name, every text event is kept, trimmed, until the next
      // end tag; e.g. <activity> a.B </activity> yields "a.B". A parse error ends the loop but
      // keeps the names already found.
      for (; xml.getEventType() != XmlPullParser.END_DOCUMENT; xml.next()) {
        if (matchingTagName) {
          if (xml.getEventType() == XmlPullParser.TEXT) {
            result.add(xml.getText().trim());
          } else if (xml.getEventType() == XmlPullParser.END_TAG) {
            matchingTagName = false;
          }
        } else if (xml.getEventType() == XmlPullParser.START_TAG) {
          if (xml.getName().equals(tagName)) {
            matchingTagName = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      xml.close();
    }

    return result;
  }

  private SpartaActivityComponent getComponentInstance(String className) {
    for (SpartaActivityComponent component : mComponents) {
      if (component.getClass().getName().equals(className)) {
        return component;
      }
    }

    return null;
  }

  private void dispatchNewIntent(Intent intent) {
    for (SpartaActivityComponent component : mComponents) {
      component.onNewIntent(intent);
    }
  }
}
