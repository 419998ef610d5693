/*
 * Drives the console's endpoint security pages with text commands such as "go", "set" and "click",
 * then checks the page text left in page after each run. The tests cover four areas: switching an
 * endpoint between default and custom security providers and editing provider preferences; the
 * operation ACL page; the ACL permission lists for package, instance and endpoint objects; and
 * granting to or revoking from users and roles. The private helpers read page line by line. idOf
 * walks to a control through texts in order, lineOf returns the line that starts with a bracketed
 * id, and accepting and state apply lineOf to ids built by inRow.
 */
package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 21-25: an endpoint's security providers and their preferences, its operations, and the
 * ACLs of packages, service instances and endpoints.
 */
public class EndpointSecurityTest extends ConsoleTestSupport {
    /**
     * Callers append an endpoint path, so SECURITY + "/demo/HelloService" opens the task for the
     * object "endpoint:/demo/HelloService".
     */
    private static final String SECURITY = "go applications.ServiceSecurityTask SERVICE_ENDPOINT_OBJECT=endpoint:";
    /**
     * Opens the permission list for the HelloInstance object, whose id has three parts separated
     * by '|'. Tests re-run it to get back to the list before picking another permission.
     */
    private static final String INSTANCE = "go applications.ACLPermissions Object=instance:/demo|urn:demo|HelloInstance";

    @Test
    public void serviceSecurityTaskSavesCustomProvidersAndResetsThem() {
        // The endpoint starts in default mode, so no ProviderIsAccepting rows appear until the
        // custom control is clicked.
        run(SECURITY + "/demo/HelloService");
        assertShows("This service uses default security providers.");
        run("click " + idOf("<Custom Security Providers>"));
        // One run sets HttpBasic and SSL as accepting, picks Kerberos to initiate, requires
        // authorization and saves.
        run("set " + inRow("HttpBasic", "SelectOne", "ProviderIsAccepting") + "=true",
                "set " + inRow("SSL", "SelectOne", "ProviderIsAccepting") + "=true",
                "set initiatingProviderName=Kerberos", "set authorizationRequired=true",
                "click " + idOf("<Save Changes>"));
        // Reopening the page shows that the values were stored and are not just held in the form.
        run(SECURITY + "/demo/HelloService");
        // An accepting line ends with its value and then the choices in braces. Kerberos was not
        // set, so it reads false even though it is the initiating provider.
        assertTrue(page, accepting("HttpBasic").endsWith("= true {true=}"));
        assertTrue(page, accepting("SSL").endsWith("= true {true=}"));
        assertTrue(page, accepting("Kerberos").endsWith("= false {true=}"));
        assertShows("\"Initiating Security Provider\" = Kerberos", "\"Authorization Required\" = true");

        // Going back to defaults removes the provider rows but keeps Authorization Required at
        // true, as the next assertions check.
        run("click " + idOf("<Use Default Security Providers>"));
        run(SECURITY + "/demo/HelloService");
        assertShows("This service uses default security providers.", "\"Authorization Required\" = true");
        assertLacks("ProviderIsAccepting");

        // Without SERVICE_ENDPOINT_OBJECT the task reports a null endpoint instead of rendering a
        // page.
        run("go applications.ServiceSecurityTask");
        assertShows("Illegal page call, endpoint is NULL");
    }

    @Test
    public void providerPreferencesAreCreatedEditedAndRemoved() {
        run(SECURITY + "/demo/HelloService");
        run("click " + idOf("<Custom Security Providers>"));
        // (?s) lets .* cross lines. The pattern needs the Kerberos name line, then its
        // ProviderIsAccepting line, then a line holding "N/A: N/A", so Kerberos offers no
        // preferences control.
        assertTrue(page, page.matches("(?s).*\"Name\": Kerberos\n[^\n]*ProviderIsAccepting[^\n]*\n[^\n]*N/A: N/A\n.*"));
        run("click " + control("HttpBasic", "providerProps"));
        assertShows("\"Security Provider Name\": HttpBasic", "<Custom Settings>");
        // In default settings the realm input is hidden until customConfiguration is clicked.
        assertLacks("realm");
        run("click customConfiguration");
        assertShows("Input realm \"realm\" = default", "Input charset \"charset\" = UTF-8");
        run("set realm=corp", "click save");

        run(SECURITY + "/demo/HelloService");
        run("click " + idOf("<Custom Security Providers>"));
        run("click " + control("HttpBasic", "providerProps"));
        // After a save and a fresh visit, the custom realm shows and the page offers to return to
        // defaults.
        assertShows("Input realm \"realm\" = corp", "<Use Default Settings>");
        // defaultConfiguration drops the custom values, so the realm input disappears again.
        run("click defaultConfiguration");
        assertShows("<Custom Settings>");
        assertLacks("realm");
    }

    @Test
    public void serviceAclTaskListsOperationsAndNeedsASecureConnection() {
        run("go applications.ServiceACLTask SERVICE_ENDPOINT_OBJECT=endpoint:/demo/HelloService");
        // The operations come from the endpoint, and the WSDL link points at the https address.
        assertShows("\"endpoint\": /demo/HelloService", "-> https://localhost:6061/demo/HelloService/wsdl",
                "\"Operation Name\": sayBye", "\"Operation Name\": sayHello");
        assertLacks("[disabled]");

        // An http console URL makes each setAclControl show as disabled. The property is cleared
        // in finally so a failing run does not leave it set for later tests.
        System.setProperty("console.server.url", "http://localhost:6060/");
        try {
            run("go applications.ServiceACLTask SERVICE_ENDPOINT_OBJECT=endpoint:/demo/HelloService");
        } finally {
            System.clearProperty("console.server.url");
        }
        assertTrue(page, lineOf(control("sayHello", "setAclControl")).endsWith("[disabled]"));

        // An unknown path gives an error message rather than an empty operation list.
        run("go applications.ServiceACLTask SERVICE_ENDPOINT_OBJECT=endpoint:/demo/Nope");
        assertShows("Unknown endpoint /demo/Nope");
    }

    @Test
    public void aclPermissionsShowsEachObjectsPermissionsWithTheirActions() {
        run("go applications.ACLPermissions Object=package:/demo|urn:demo|DemoPackage");
        assertShows("\"Name\": DemoPackage", "<WASPUndeployPermission>", "<WASPGetPermission>",
                "<DelegatePackagePermission>");
        run(INSTANCE);
        assertShows("\"Name\": HelloInstance", "<WSStatePermission>", "<enable>", "<stop>",
                "<DelegateServiceInstancePermission>");
        run("go applications.ACLPermissions Object=endpoint:/demo/HelloService");
        assertShows("\"Path\": /demo/HelloService", "<WSBManagePermission>", "<WSMonitoringPermission>",
                "<clean>", "<WSSecurityMechsPermission>", "<WSManageACLPermission>");
        // With two texts, idOf first finds the WSMonitoringPermission line and then the first
        // <clean> after it, so an earlier <clean> under another permission is never chosen.
        run("click " + idOf("<WSMonitoringPermission>", "<clean>"));
        assertShows("WSMonitoringPermission", "\"ACL_PermissionAction\": clean");

        run("go applications.ServiceACLTask SERVICE_ENDPOINT_OBJECT=endpoint:/demo/HelloService");
        // setAclControl on the sayHello row opens the users page for WSInvokePermission with
        // sayHello as the action.
        run("click " + control("sayHello", "setAclControl"));
        assertShows("\"ACL_PermissionType\": org.ixretia.security.perm.WSInvokePermission",
                "\"ACL_PermissionAction\": sayHello", "\"User\": bob");
    }

    @Test
    public void usersAclTaskGrantsAndRevokesToIdentitiesAndRoles() {
        run(INSTANCE);
        run("click " + idOf("<WSStatePermission>", "<get>"));
        // Before any change alice reads ACL_implied and bob reads ACL_revoked. Only bob's state is
        // then changed, through addPerm and removePerm.
        assertTrue(page, state("\"User\": alice", "permissionState").endsWith("ACL_implied"));
        assertTrue(page, state("\"User\": bob", "permissionState").endsWith("ACL_revoked"));

        run("click " + control("\"User\": bob", "addPerm"));
        assertTrue(page, state("\"User\": bob", "permissionState").endsWith("ACL_granted"));
        // Roles have their own addRolePerm and removeRolePerm controls, and their state is read
        // from permissionRoleState, not permissionState.
        run("click " + control("\"Role\": auditors", "addRolePerm"));
        assertTrue(page, state("\"Role\": auditors", "permissionRoleState").endsWith("ACL_granted"));

        run("click " + control("\"User\": bob", "removePerm"));
        assertTrue(page, state("\"User\": bob", "permissionState").endsWith("ACL_revoked"));
        run("click " + control("\"Role\": auditors", "removeRolePerm"));
        assertTrue(page, state("\"Role\": auditors", "permissionRoleState").endsWith("ACL_revoked"));
    }

    @Test
    public void customModeSendsNoForEmptyChoicesAndDefaultModeSendsNulls() {
        run(SECURITY + "/demo/StockService");
        run("click " + idOf("<Custom Security Providers>"));
        run("click " + idOf("<Save Changes>"));
        run(SECURITY + "/demo/StockService");
        assertShows("\"Initiating Security Provider\" = <none>", "<Use Default Security Providers>");
        assertLacks("This service uses default security providers.");

        run("click " + idOf("<Use Default Security Providers>"));
        run(SECURITY + "/demo/StockService");
        // In default mode authorizationRequired can still be saved, and the page stays on
        // defaults.
        run("set authorizationRequired=true", "click " + idOf("<Save Changes>"));
        run(SECURITY + "/demo/StockService");
        assertShows("This service uses default security providers.", "\"Authorization Required\" = true");
    }

    @Test
    public void actionListsAreSplitToGrantAndJoinedToReadBack() {
        run(INSTANCE);
        // Clicking the permission without an action lists both get and set. Granting on this page
        // is then checked once per action.
        run("click " + idOf("<WSConfigPermission>"));
        assertShows("\"ACL_PermissionAction\": get", "\"ACL_PermissionAction\": set");
        run("click " + control("\"User\": bob", "addPerm"));
        assertTrue(page, state("\"User\": bob", "permissionState").endsWith("ACL_granted"));
        run(INSTANCE);
        // The grant is read back through the <set> action alone, so it must reach each listed
        // action.
        run("click " + idOf("<WSConfigPermission>", "<set>"));
        assertTrue(page, state("\"User\": bob", "permissionState").endsWith("ACL_granted"));

        run(INSTANCE);
        run("click " + idOf("<WSConfigPermission>"));
        // Removing on the combined page revokes each action, as the later <get> check shows.
        run("click " + control("\"User\": bob", "removePerm"));
        run(INSTANCE);
        run("click " + idOf("<WSConfigPermission>", "<get>"));
        assertTrue(page, state("\"User\": bob", "permissionState").endsWith("ACL_revoked"));

        run(INSTANCE);
        // This permission has no actions, so the grant goes to the permission itself.
        run("click " + idOf("<DelegateServiceInstancePermission>"));
        assertLacks("ACL_PermissionAction");
        run("click " + control("\"User\": alice", "addPerm"));
        assertTrue(page, state("\"User\": alice", "permissionState").endsWith("ACL_granted"));
    }

    @Test
    public void pagesCalledWithoutTheirObjectShowTheirErrors() {
        // PROVIDER_NAME is missing, so the task reports a null provider.
        run("go applications.SecurityProviderPrefsTask SERVICE_ENDPOINT_OBJECT=endpoint:/demo/HelloService");
        assertShows("Illegal page call, provider is NULL");
        run("go applications.SecurityProviderPrefsTask SERVICE_ENDPOINT_OBJECT=endpoint:/demo/HelloService"
                + " PROVIDER_NAME=Kerberos");
        // A provider that has no stored preferences is reported by the preferences name built from
        // its provider name.
        assertShows("No endpoint preferences named endpoint_sprovider_Kerberos");
        run("go applications.UsersACLTask");
        assertShows("objectId is NULL");
    }

    /** The id of the first line showing the last text, after lines showing the texts before it, in order. */
    private String idOf(String... texts) {
        // Only the text of the current page is searched.
        String[] lines = page.split("\n");
        // i starts at -1 because the do loop moves to the next line before testing. Each later
        // text is therefore searched only after the line that matched the one before it.
        int i = -1;
        for (String text : texts) {
            do {
                i++;
                // Running past the last line fails with the searched text and the whole page.
                assertTrue("no " + text + ":\n" + page, i < lines.length);
            } while (!lines[i].contains(text));
        }
        // The id lies between the first '[' and the first ']' of the matched line, so "[abc] <Save
        // Changes>" gives "abc".
        return lines[i].substring(lines[i].indexOf('[') + 1, lines[i].indexOf(']'));
    }

    /**
     * The first line whose trimmed text begins with "[id]" wins. A line that only mentions the id
     * further along does not match.
     */
    private String lineOf(String id) {
        for (String line : page.split("\n")) {
            if (line.trim().startsWith("[" + id + "]")) {
                return line;
            }
        }
        // An AssertionError reports a missing id the same way as a failed assertion.
        throw new AssertionError("no " + id + ":\n" + page);
    }

    private String accepting(String provider) {
        // Returns the line of the SelectOne control in the provider's row. Its tail holds the
        // value and then the choices.
        return lineOf(inRow(provider, "SelectOne", "ProviderIsAccepting"));
    }

    private String state(String rowText, String name) {
        // Returns the line of the named WebBeanValue in the row that shows rowText. Callers check
        // its ending state, such as ACL_granted.
        return lineOf(inRow(rowText, "WebBeanValue", name));
    }
}
