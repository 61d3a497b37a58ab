// Stand-in for the office app's service API (cn.wps.moffice), an AIDL interface of a vendor app that
// is not installed here: the office app names a part of its screen it asks about with one of these. It never
// connects here, so no value is ever made; the project only reads name().
package cn.wps.moffice.client;

/**
 * No constants, unlike the library enum.
 */
public enum ViewType {
}
