package kd.epm.eb.common.permission.enums;

/**
 * The rights a user can be granted on dimension members, stored by name.
 */
public enum DimMembPermType {
    /**
     * The right to manage the member.
     */
    MANAGER
}
