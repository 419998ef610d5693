// Stand-in for the web-bean framework's base bean: children, name, caption, property binding,
// ids, parsing through the configured parser, and a text rendering instead of HTML.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.config.WebBeanConfig;
import com.ixretia.web.config.WebBeanConfigurator;
import com.ixretia.web.parser.DefaultParser;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.parser.Parser;
import com.ixretia.web.util.PropertyAccessException;
import com.ixretia.web.webbean.datatype.DataType;

import java.util.ArrayList;
import java.util.List;

public class WebBeanImpl implements WebBean, Cloneable {
    protected Context context;
    protected List childList = new ArrayList();
    private String id;
    private String name;
    private String caption;
    private String propertyName;
    private DataType dataType;
    private boolean parseAble = true;
    /** The object this bean's property is read from and written to. */
    protected Object boundObject;
    /** The value of this bean's property, or the bound object itself when it has none. */
    protected Object boundValue;

    public WebBeanImpl(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setParseAble(boolean parseAble) {
        this.parseAble = parseAble;
    }

    public List getChildren() {
        return childList;
    }

    public void addWebBean(WebBean bean) {
        childList.add(bean);
    }

    public WebBean getChildByName(String childName) {
        for (Object child : childList) {
            if (childName != null && childName.equals(((WebBean) child).getName())) {
                return (WebBean) child;
            }
        }
        return null;
    }

    public WebBeanConfig.WebBean getWebBeanConfig() {
        return WebBeanConfigurator.getWebBean(getClass());
    }

    public void loadState() {
    }

    public void saveState() {
    }

    /** Gives this bean the next id, binds it and its children to the object, and keeps its state. */
    public void initialize(Context context, Object object) throws InitializationException {
        this.context = context;
        loadState();
        id = context.nextId();
        initializeBean(context, object);
        saveState();
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        boundObject = object;
        boundValue = propertyName == null ? object : readProperty(object, propertyName);
        for (Object child : new ArrayList(childList)) {
            ((WebBean) child).initialize(context, boundValue);
        }
    }

    protected Object readProperty(Object object, String path) throws InitializationException {
        try {
            return object == null ? null : context.getReflectionHelper().readPropertyObject(object, path);
        } catch (PropertyAccessException e) {
            throw new InitializationException(e);
        }
    }

    /** Writes a value into the bound object's property. */
    protected void writeBack(Object value) throws ParseException {
        if (boundObject == null || propertyName == null || ".".equals(propertyName)) {
            return;
        }
        try {
            context.getReflectionHelper().writePropertyObject(boundObject, propertyName, value);
        } catch (PropertyAccessException e) {
            throw new ParseException(e.getMessage());
        }
    }

    /** Runs this bean's parser: the configured one, else the default. */
    public void parse(Context context) throws ParseException {
        if (!parseAble) {
            return;
        }
        Parser parser = new DefaultParser();
        WebBeanConfig.WebBean config = getWebBeanConfig();
        if (config != null && config.getParser() != null) {
            try {
                parser = (Parser) Class.forName(config.getParser()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new ParseException("Parser cannot be made: " + config.getParser());
            }
        }
        parser.parse(this, context);
    }

    /** Takes this bean's own posted value; beans without one take nothing. */
    public void parseBean(Context context) throws ParseException {
    }

    /** A copy for one list row: children are copied, the rest is shared. */
    public WebBeanImpl copy() {
        try {
            WebBeanImpl bean = (WebBeanImpl) clone();
            bean.childList = new ArrayList();
            for (Object child : childList) {
                bean.childList.add(((WebBeanImpl) child).copy());
            }
            return bean;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One line for this bean, then its children indented below it. */
    public void render(StringBuilder out, int depth) {
        String line = describe();
        if (line != null) {
            out.append("  ".repeat(depth)).append(line).append('\n');
            depth++;
        }
        for (Object child : childList) {
            ((WebBeanImpl) child).render(out, depth);
        }
    }

    protected String describe() {
        StringBuilder line = new StringBuilder();
        line.append('[').append(id == null ? "-" : id).append("] ").append(getClass().getSimpleName());
        if (name != null) {
            line.append(' ').append(name);
        }
        if (caption != null) {
            line.append(" \"").append(caption).append('"');
        }
        return line.toString();
    }
}
