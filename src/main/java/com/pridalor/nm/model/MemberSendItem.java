package com.pridalor.nm.model;

/**
 * A member row of the send/invite flow: the member, whether it is picked, and, when inviting to an
 * event, its attendance (null when it is not invited).
 */
public class MemberSendItem extends MemberItem {

    public boolean checked = false;

    public Types.EventAttendingType attending;

    public MemberSendItem() {
    }

    public MemberSendItem(MemberItem member) {
        super(member);
    }
}
