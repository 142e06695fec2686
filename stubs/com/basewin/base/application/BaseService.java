// Stand-in for the P2000L vendor SDK's base of its service wrappers.
package com.basewin.base.application;

public abstract class BaseService {
}
