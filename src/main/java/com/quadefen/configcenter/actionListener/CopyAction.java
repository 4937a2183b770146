package com.quadefen.configcenter.actionListener;

public class CopyAction extends AbstractActionListener {
}
