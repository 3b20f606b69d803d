/*
 * Mirrors the nested login-user answer: principal holds role and user, and user holds account
 * fields plus its Company and Office. There are only getters, so every value is read as parsed,
 * and any part absent from the answer stays null.
 */
package com.mireto.teacher.model;

/** Answer of the logged-in user request: the principal with its role and user. */
public class LoginUserModel {
    private Principal principal;

    public Principal getPrincipal() { return principal; }

    public static class Principal {
        private String role;
        private User user;

        public String getRole() { return role; }
        public User getUser() { return user; }

        public static class User {
            private String id;
            private String loginName;
            private String name;
            private String mobile;
            /**
             * Boxed, so a missing status stays null; unboxing it into an int would then throw.
             */
            private Integer status;
            private String uid;
            private String roleEnName;
            /**
             * Kept as the raw string; nothing here parses it as a date.
             */
            private String expiredDate;
            private Company company;
            private Office office;

            public String getId() { return id; }
            public String getLoginName() { return loginName; }
            public String getName() { return name; }
            public String getMobile() { return mobile; }
            public Integer getStatus() { return status; }
            public String getUid() { return uid; }
            public String getRoleEnName() { return roleEnName; }
            public String getExpiredDate() { return expiredDate; }
            public Company getCompany() { return company; }
            public Office getOffice() { return office; }
        }
    }
}
