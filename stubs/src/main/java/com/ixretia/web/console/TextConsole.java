// Stand-in for the browser in front of the web-bean framework: a text console that shows each page
// as indented text and reads go, set, file, click, open and quit commands from standard input.
package com.ixretia.web.console;

import com.ixretia.web.TaskDispatcher;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.InputFile;
import com.ixretia.web.webbean.Page;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixretia.wasp.admin.InMemoryServer;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceInstance;

public class TextConsole {
    private final TaskDispatcher dispatcher = new TaskDispatcher();
    private final File directory;
    private Page page;
    private final Map<String, String> typed = new HashMap<String, String>();

    /** Downloads are written to directory. */
    public TextConsole(File directory) {
        this.directory = directory;
    }

    public static void main(String[] args) throws IOException {
        InMemoryServer.getInstance();
        TextConsole console = new TextConsole(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Commands: go TASK_ID [name=value ...], set FIELD=VALUE, file FIELD=PATH, click CONTROL, open URL, quit");
        for (String line; (line = in.readLine()) != null;) {
            System.out.println("> " + line);
            String output = console.execute(line);
            if (output == null) {
                break;
            }
            System.out.print(output);
        }
    }

    /** Runs one command line and returns what it prints; null after quit. */
    public String execute(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            switch (words[0]) {
            case "":
                return "";
            case "quit":
                return null;
            case "go":
                return go(rest.split("\\s+"));
            case "set":
            case "file":
                return set(rest, "file".equals(words[0]));
            case "click":
                return click(rest);
            case "open":
                return open(rest);
            default:
                return "Unknown command: " + words[0] + "\n";
            }
        } catch (IllegalArgumentException e) {
            return e.getMessage() + "\n";
        }
    }

    private String go(String[] words) {
        Map params = new HashMap();
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("Expected name=value: " + words[i]);
            }
            params.put(words[i].substring(0, eq), handIn(words[i].substring(eq + 1)));
        }
        return show(dispatcher.open(words[0], 0, params));
    }

    /** The application pages hand these objects to the security pages; here they are typed in. */
    private static Object handIn(String value) {
        String[] parts = value.substring(value.indexOf(':') + 1).split("\\|", -1);
        if (value.startsWith("endpoint:")) {
            return new ServiceEndpoint(parts[0]);
        } else if (value.startsWith("package:") && parts.length == 3) {
            return new Package(parts[0], parts[1], parts[2]);
        } else if (value.startsWith("instance:") && parts.length == 3) {
            return new ServiceInstance(parts[0], parts[1], parts[2]);
        }
        return value;
    }

    private String set(String assignment, boolean upload) {
        int eq = assignment.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("Expected FIELD=VALUE");
        }
        WebBean bean = find(assignment.substring(0, eq));
        if (!(bean instanceof Input) || upload != (bean instanceof InputFile)) {
            throw new IllegalArgumentException("Not " + (upload ? "a file" : "an") + " input: " + bean.getName());
        }
        typed.put(bean.getId(), assignment.substring(eq + 1));
        return "";
    }

    private String click(String name) {
        WebBean bean = find(name);
        if (!(bean instanceof Control)) {
            throw new IllegalArgumentException("Not a control: " + name);
        }
        Control control = (Control) bean;
        if (control.isDisabled()) {
            return "Refused: " + name + " is disabled\n";
        }
        StringBuilder out = new StringBuilder();
        for (Object checker : control.getCheckers()) {
            Object[] check = (Object[]) checker;
            if ("required".equals(check[1]) && check[0] instanceof Input && valueOf((Input) check[0]).length() == 0) {
                return "Refused: " + ((Input) check[0]).getName() + " is required\n";
            } else if ("confirmAction".equals(check[1])) {
                out.append("Confirmed: ").append(check[2]).append('\n');
            }
        }
        Map params = new HashMap();
        for (WebBean input : beans(page)) {
            if (input instanceof Input && (!(input instanceof InputFile) || typed.containsKey(input.getId()))) {
                params.put(input.getId(), valueOf((Input) input));
            }
        }
        params.putAll(control.getPressParameters());
        int depth = dispatcher.getSessionStack().getCurrentDepth();
        if (control.getTargetTaskId() != null) {
            int at = control.getTargetDepth() >= 0 ? control.getTargetDepth() : depth + 1;
            return out + show(dispatcher.open(control.getTargetTaskId(), at, params));
        } else if (control.getTargetDepth() >= 0) {
            return out + show(dispatcher.back(control.getTargetDepth(), params));
        }
        return out + show(dispatcher.run(params));
    }

    /** Runs a ?targetTask=ID&k=v link, such as an image's src, without changing the stack. */
    private String open(String url) {
        Map params = new HashMap();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String taskId = (String) params.remove("targetTask");
        if (taskId == null) {
            throw new IllegalArgumentException("No targetTask in " + url);
        }
        Page shown = dispatcher.fetch(taskId, params);
        return shown.getDownload() != null ? save(shown.getDownload()) : render(shown);
    }

    private String valueOf(Input input) {
        String value = typed.containsKey(input.getId()) ? typed.get(input.getId()) : input.getValue();
        return value == null ? "" : value;
    }

    /** A download is written to a file; any other page becomes the current one. */
    private String show(Page shown) {
        if (shown.getDownload() != null) {
            return save(shown.getDownload());
        }
        page = shown;
        typed.clear();
        return render(shown);
    }

    private String render(Page shown) {
        StringBuilder out = new StringBuilder("== depth " + dispatcher.getSessionStack().getCurrentDepth() + " ==\n");
        shown.render(out, 0);
        return out.toString();
    }

    private String save(Download download) {
        File file = new File(directory, download.getFileName().replace('/', '_'));
        try {
            Files.write(file.toPath(), download.getData());
        } catch (IOException e) {
            return "Download failed: " + e.getMessage() + "\n";
        }
        return "Downloaded " + file.getName() + " (" + download.getData().length + " bytes)\n";
    }

    /** The bean with that id, or else the only one with that name. */
    private WebBean find(String name) {
        List<WebBean> named = new ArrayList<WebBean>();
        for (WebBean bean : beans(page)) {
            if (name.equals(bean.getId())) {
                return bean;
            } else if (name.equals(bean.getName())) {
                named.add(bean);
            }
        }
        if (named.size() != 1) {
            throw new IllegalArgumentException((named.isEmpty() ? "No field or control " : "More than one, use an id: ") + name);
        }
        return named.get(0);
    }

    private static List<WebBean> beans(WebBeanImpl root) {
        List<WebBean> all = new ArrayList<WebBean>();
        if (root != null) {
            for (Object child : root.getChildren()) {
                all.add((WebBean) child);
                all.addAll(beans((WebBeanImpl) child));
            }
        }
        return all;
    }
}
