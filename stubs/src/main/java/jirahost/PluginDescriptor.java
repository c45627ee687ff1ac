// Part of the Jira host stand-in: reads the plug-in's descriptor (atlassian-plugin.xml) for the modules the host loads.
package jirahost;

import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginDescriptor
{
    /** A {@code <rest>} module: served at /rest/{path}/{version}/*, resources and providers from its packages. */
    public static class RestModule
    {
        public final String key;
        public final String path;
        public final String version;
        public final List<String> packages;

        RestModule(String key, String path, String version, List<String> packages)
        {
            this.key = key;
            this.path = path.startsWith("/") ? path : "/" + path;
            this.version = version;
            this.packages = packages;
        }
    }

    /** A {@code <servlet>} module: served at /plugins/servlet{url-pattern}. */
    public static class ServletModule
    {
        public final String key;
        public final String className;
        public final List<String> urlPatterns;
        public final Map<String, String> initParams = new LinkedHashMap<>();

        ServletModule(String key, String className, List<String> urlPatterns)
        {
            this.key = key;
            this.className = className;
            this.urlPatterns = urlPatterns;
        }
    }

    /** A {@code <customfield-type>} module: its class, registered as the type "{plug-in key}:{module key}". */
    public static class CustomFieldTypeModule
    {
        public final String key;
        public final String className;

        CustomFieldTypeModule(String key, String className)
        {
            this.key = key;
            this.className = className;
        }
    }

    /** A {@code <web-item>} module: a link in a section of the host's pages. */
    public static class WebItem implements WebItemModuleDescriptor
    {
        private final String key;
        private final String pluginKey;
        private final String section;

        WebItem(String key, String pluginKey, String section)
        {
            this.key = key;
            this.pluginKey = pluginKey;
            this.section = section;
        }

        @Override
        public String getKey()
        {
            return key;
        }

        @Override
        public String getPluginKey()
        {
            return pluginKey;
        }

        @Override
        public Void getModule()
        {
            return null;
        }

        @Override
        public String getSection()
        {
            return section;
        }
    }

    /** An {@code <action>} of a {@code <webwork1>} module: served at /secure/{alias}.jspa, its views by result name. */
    public static class WebworkAction
    {
        public final String className;
        public final String alias;
        public final boolean loginRequired;
        public final Map<String, String> views = new LinkedHashMap<>();

        WebworkAction(Element action)
        {
            className = action.getAttribute("name");
            alias = action.getAttribute("alias");
            // Any non-empty roles-required value only makes the action demand a logged-in user
            // here, whereas Jira checks the role it names (such as use or admin) against the
            // user's permissions.
            loginRequired = !action.getAttribute("roles-required").isEmpty();
            for (Element view : children(action, "view"))
            {
                views.put(view.getAttribute("name"), view.getTextContent().trim());
            }
        }
    }

    public final String key;
    public final List<String> entities = new ArrayList<>();
    /** {@code <component>} key to class name, for classes that carry no Spring annotation. */
    public final Map<String, String> components = new LinkedHashMap<>();
    public final List<RestModule> restModules = new ArrayList<>();
    public final List<ServletModule> servlets = new ArrayList<>();
    public final List<CustomFieldTypeModule> customFieldTypes = new ArrayList<>();
    public final List<WebItem> webItems = new ArrayList<>();
    public final List<WebworkAction> actions = new ArrayList<>();

    private PluginDescriptor(Element root)
    {
        key = root.getAttribute("key");
        for (Element module : children(root, null))
        {
            switch (module.getTagName())
            {
                case "ao":
                    for (Element entity : children(module, "entity"))
                    {
                        entities.add(entity.getTextContent().trim());
                    }
                    break;
                case "component":
                    components.put(module.getAttribute("key"), module.getAttribute("class"));
                    break;
                case "rest":
                    restModules.add(new RestModule(module.getAttribute("key"), module.getAttribute("path"),
                            module.getAttribute("version"), texts(module, "package")));
                    break;
                case "servlet":
                    ServletModule servlet = new ServletModule(module.getAttribute("key"), module.getAttribute("class"),
                            texts(module, "url-pattern"));
                    for (Element param : children(module, "init-param"))
                    {
                        servlet.initParams.put(texts(param, "param-name").get(0), texts(param, "param-value").get(0));
                    }
                    servlets.add(servlet);
                    break;
                case "customfield-type":
                    customFieldTypes.add(new CustomFieldTypeModule(module.getAttribute("key"), module.getAttribute("class")));
                    break;
                case "web-item":
                    // Only the key, the plug-in key and the section of a web-item are kept here,
                    // whereas Jira's web-item descriptors also carry a label, a link, a weight and
                    // conditions.
                    webItems.add(new WebItem(module.getAttribute("key"), key, module.getAttribute("section")));
                    break;
                case "webwork1":
                    for (Element actions : children(module, "actions"))
                    {
                        for (Element action : children(actions, "action"))
                        {
                            this.actions.add(new WebworkAction(action));
                        }
                    }
                    break;
                // Module types other than those above (for example web-section or web-resource)
                // are skipped here, whereas Jira's plug-in system loads them too.
                default:
                    break;
            }
        }
    }

    /** The descriptor {@code atlassian-plugin.xml} at the root of the class path. */
    public static PluginDescriptor load()
    {
        try (InputStream in = PluginDescriptor.class.getResourceAsStream("/atlassian-plugin.xml"))
        {
            if (in == null)
            {
                throw new IllegalStateException("No atlassian-plugin.xml on the class path");
            }
            return new PluginDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot read atlassian-plugin.xml", e);
        }
    }

    private static List<Element> children(Element parent, String tag)
    {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName())))
            {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static List<String> texts(Element parent, String tag)
    {
        List<String> texts = new ArrayList<>();
        for (Element element : children(parent, tag))
        {
            texts.add(element.getTextContent().trim());
        }
        return texts;
    }
}
