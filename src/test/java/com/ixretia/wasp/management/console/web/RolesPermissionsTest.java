/*
 * Drives the console's security pages for roles, an identity's roles, its ACL, its overview of
 * grants and a grant's editor, checking the rendered text after each click or set. List rows are
 * checked one at a time through row, which cuts the page from a given text up to the next '#';
 * many checks compare the tag a row's control shows, such as <ACL_grant> against <ACL_revoke>. The
 * tests count on seeded data: users alice, bob and admin, and roles auditors and operators, with
 * operators holding a WSStatePermission with actions get,start,stop.
 */
package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 16 to 20: roles, an identity's roles, its ACL, its overview of grants and a grant's editor. */
public class RolesPermissionsTest extends ConsoleTestSupport {

    /** The text from the line that shows text up to the next list row. */
    private String row(String text) {
        // Checked first so that a missing text fails with the page in the message, instead of
        // indexOf giving -1 and substring throwing.
        assertShows(text);
        String rest = page.substring(page.indexOf(text));
        // '#' starts the next list row; with none left the rest of the page is the row. For a page
        // text "auditors <ACL_grant>\n#2 operators" row("auditors") gives "auditors
        // <ACL_grant>\n".
        int next = rest.indexOf('#');
        return next < 0 ? rest : rest.substring(0, next);
    }

    private void assertRowShows(String text, String shown) {
        // The whole page goes into the failure message so the row can be seen.
        assertTrue(text + " lacks " + shown + ":\n" + page, row(text).contains(shown));
    }

    /** Users > the identity's ACL overview > add a permission, saved with the given fields. */
    private void addPermission(String identity, String... fields) {
        // Starts from Users each time, so the helper works from whatever page the console is on.
        run("go pstore.Users");
        run("click " + control(identity, "userAclOverview"), "click addPermissionControl");
        for (String field : fields) {
            // Each field is a "name=value" set command for the permission editor.
            run("set " + field);
        }
        run("click savePermission");
    }

    @Test
    public void rolesAreListedAddedAndRemoved() {
        run("go preferences.Security", "click Roles");
        assertShows("\"ACL_Role\": auditors", "\"ACL_Role\": operators");
        // run returns the console's reply: adding with no role name is refused before any role is
        // made.
        assertEquals("Refused: inputRoleName is required\n", run("click addRole", "click addRoleControl"));
        run("set inputRoleName=testers", "click addRoleControl");
        assertShows("\"ACL_Role\": testers");

        run("click " + control("operators", "delRoleControl"));
        // The delete control alone only asks; operators stays listed until removeRole confirms.
        assertShows("\"ACL_Role\": operators");
        run("click removeRole");
        assertShows("\"ACL_Role\": auditors", "\"ACL_Role\": testers");
        assertLacks("operators");

        // A save reached directly with no role name reports an error on the page.
        run("go pstore.EditRole action=ACTION_SAVE_ROLE");
        assertShows("Role name can not be null!");
    }

    @Test
    public void userRolesGrantsTwoRolesAndRevokesOne() {
        run("go pstore.Users");
        run("click " + control("bob", "userRoles"));
        assertShows("\"User Name\": bob");
        // An ungranted role shows a grant control; granting switches its row to a revoke control.
        assertRowShows("auditors", "<ACL_grant>");
        run("click " + control("auditors", "addPerm"));
        run("click " + control("operators", "addPerm"));
        assertRowShows("auditors", "<ACL_revoke>");
        assertRowShows("operators", "<ACL_revoke>");
        // Revoking one role leaves the other granted.
        run("click " + control("auditors", "removePerm"));
        assertRowShows("auditors", "<ACL_grant>");
        assertRowShows("operators", "<ACL_revoke>");
    }

    @Test
    public void userAclGrantsAndRevokesToAnIdentityAndARole() {
        run("go pstore.Users");
        run("click " + control("bob", "userAcl"), "click manageServiceProperties");
        // Granting manageServiceProperties shows getService as implied and disabled, and a click
        // on a disabled entry is refused.
        assertShows("manageServiceProperties <ACL_granted>", "getService <ACL_implied> [disabled]");
        assertEquals("Refused: getService is disabled\n", run("click getService"));
        run("click manageServiceProperties");
        // Revoking the granting entry also clears the implied one.
        assertShows("manageServiceProperties <ACL_revoked>", "getService <ACL_revoked>");

        run("go pstore.Roles");
        run("click " + control("auditors", "roleACL"));
        assertShows("\"Role Name\": auditors", "deploy <ACL_revoked>");
        run("click deploy");
        assertShows("deploy <ACL_granted>");
        run("click deploy");
        assertShows("deploy <ACL_revoked>");

        run("go pstore.UserAcl ROLE_NAME=nosuch");
        // An unknown role name still renders its ACL page, with deploy revoked.
        assertShows("\"Role Name\": nosuch", "deploy <ACL_revoked>");
    }

    @Test
    public void overviewListsDirectGrantsSortedByTypeAndRemovesOne() {
        run("go pstore.Users");
        run("click " + control("alice", "userAcl"), "click deploy", "click permissionOverviewControl");
        assertShows("\"User Name\": alice");
        int deploy = page.indexOf(": WASPDeployPermission");
        // Grants are sorted by type, so WASPDeployPermission ('D') must come before WASPRole
        // ('R'); deploy > 0 also proves it was found.
        assertTrue(page, deploy > 0 && deploy < page.indexOf(": WASPRole"));
        run("click " + control("WASPRole", "removePermissionControl"));
        assertShows(": WASPDeployPermission");
        assertLacks("WASPRole");

        run("go pstore.Roles");
        run("click " + control("operators", "userAclOverview"));
        assertShows("\"Role\": operators", ": WSStatePermission");
        // The row shows the grant's actions as one comma-joined text.
        assertRowShows("WSStatePermission", "get,start,stop");
        run("click " + control("WSStatePermission", "removePermissionControl"));
        assertLacks("WSStatePermission");

        run("go pstore.UserOverviewAcl ROLE_NAME=nosuch");
        // An unknown role still gets an overview with the control to add a custom permission.
        assertShows("\"Role\": nosuch", "<ACL_Add_Custom_Permission>");
    }

    @Test
    public void editPermissionAddsEditsRemovesAndRefusesBadTypes() {
        addPermission("alice", "permissionList=org.ixretia.security.perm.WSInvokePermission",
                "objectIdInput=/demo/HelloService", "actionsInput=sayHello");
        assertRowShows(": WSInvokePermission", "/demo/HelloService");
        // A custom permission type is entered as a class name in permisiionInput instead of being
        // picked from permissionList.
        run("click addPermissionControl", "set permisiionInput=java.util.PropertyPermission",
                "set objectIdInput=user.home", "set actionsInput=read", "click savePermission");
        assertRowShows(": PropertyPermission", "user.home");

        run("click " + control("user.home", "editPermissionControl"));
        // Editing a custom-typed grant shows permissionList set to custom permission and its class
        // in the custom input.
        assertShows("permissionList \"ACL_PermissionType\" = custom permission {",
                "permisiionInput \"ACL_CustomPermissionType\" = java.util.PropertyPermission");
        run("set actionsInput=read,write", "click savePermission");
        assertRowShows("user.home", "read,write");
        run("click " + control("/demo/HelloService", "editPermissionControl"), "click removePermission");
        assertLacks("/demo/HelloService");

        // Saving with neither type field set is refused.
        run("click addPermissionControl", "click savePermission");
        assertShows("Permission type can't be null.");
        run("set permissionList=org.ixretia.security.perm.WASPDeployPermission",
                "set permisiionInput=org.ixretia.security.perm.WASPDeployPermission", "set objectIdInput=x",
                "click savePermission");
        // Setting both permissionList and the custom input is refused.
        assertShows("Set only one permission type.");
        // java.lang.String is not a permission class, so the save fails to build the grant.
        run("set permissionList=custom permission", "set permisiionInput=java.lang.String", "click savePermission");
        assertShows("Unable to construct permission.");
        run("click back");
        assertShows(": PropertyPermission", ": WASPRole");
        // Only two rows remain, so none of the refused saves added a grant.
        assertLacks("#3");
    }

    @Test
    public void rolesAreCreatedAndDroppedWithTheirGrants() {
        // Adding a role named operators again keeps its existing WSStatePermission grant.
        run("go pstore.Roles", "click addRole", "set inputRoleName=operators", "click addRoleControl");
        run("click " + control("operators", "userAclOverview"));
        assertRowShows("WSStatePermission", "get,start,stop");

        run("go pstore.Roles", "click addRole", "set inputRoleName=testers", "click addRoleControl");
        run("click " + control("testers", "roleACL"));
        assertShows("\"Role Name\": testers", "serviceStateManagement <ACL_revoked>");
        // A newly made role starts with nothing granted or implied.
        assertLacks("<ACL_granted>", "<ACL_implied>");

        run("go pstore.Roles");
        // Deleting operators and making it again drops the grant it had before.
        run("click " + control("operators", "delRoleControl"), "click removeRole", "click addRole",
                "set inputRoleName=operators", "click addRoleControl");
        run("click " + control("operators", "userAclOverview"));
        assertShows("\"Role\": operators");
        assertLacks("WSStatePermission");
    }

    @Test
    public void starImpliesEveryNameAndActionsImplyOnlyTheirSubsets() {
        run("go pstore.Users");
        run("click " + control("admin", "userAcl"));
        // admin holds getService directly, and acl shows as implied and disabled.
        assertShows("acl <ACL_implied> [disabled]", "getService <ACL_granted>", "manageServiceProperties <ACL_revoked>");

        // A WSConfigPermission on one service with actions set,get leaves both getService and
        // manageServiceProperties revoked for bob.
        addPermission("bob", "permissionList=org.ixretia.security.perm.WSConfigPermission",
                "objectIdInput=/demo/HelloService", "actionsInput=set,get");
        run("go pstore.Users");
        run("click " + control("bob", "userAcl"));
        assertShows("getService <ACL_revoked>", "manageServiceProperties <ACL_revoked>");

        // A WASPRole grant named "*" makes bob's page show both roles as granted.
        addPermission("bob", "permissionList=org.ixretia.security.perm.WASPRole", "objectIdInput=*");
        run("go pstore.Users");
        run("click " + control("bob", "userRoles"));
        assertRowShows("auditors", "<ACL_revoke>");
        assertRowShows("operators", "<ACL_revoke>");
    }

    @Test
    public void directGrantsAreToldFromInheritedOnes() {
        run("go pstore.Users");
        // Grants made directly to bob show as granted, not implied.
        run("click " + control("bob", "userAcl"), "click getService", "click manageServiceProperties");
        assertShows("getService <ACL_granted>", "manageServiceProperties <ACL_granted>");

        run("go pstore.Roles");
        run("click " + control("operators", "roleACL"), "click serviceStateManagement");
        assertShows("serviceStateManagement <ACL_granted>");
        run("go pstore.Users");
        run("click " + control("alice", "userAcl"));
        // Granting serviceStateManagement to operators leaves it revoked on alice's own page.
        assertShows("serviceStateManagement <ACL_revoked>");
        run("click permissionOverviewControl");
        assertShows(": WASPRole");
        // alice's overview lists her WASPRole grant but not the operators role's
        // WSStatePermission.
        assertLacks("WSStatePermission");
    }
}
