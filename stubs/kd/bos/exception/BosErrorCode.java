// Stand-in for the platform's error codes.
package kd.bos.exception;

public enum BosErrorCode {
    systemError
}
