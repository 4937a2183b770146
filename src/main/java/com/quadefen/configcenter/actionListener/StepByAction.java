package com.quadefen.configcenter.actionListener;

public class StepByAction extends AbstractActionListener {
}
