// Stand-in for the Aurora IMUI chat UI library (cn.jiguang.imui): the author of a chat message.
// The app names it only as a type, so it declares no members.
package cn.jiguang.imui.commons.models;

public interface IUser {
}
