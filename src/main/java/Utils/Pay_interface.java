/*
 * Single-method callback contract; implementers decide what back() does.
 */
package Utils;

public interface Pay_interface {
    void back();
}
